/*
 * Shows the user's saved favorite recipes in a grid and keeps them in step with a remote server
 * keyed by the app name and the user's email. When the activity is ready, the fragment logs an
 * analytics event, sets up the toolbar, loads a banner ad unless the user is premium, and then
 * reads favorites from the local DatabaseHandler. A non-empty local list is shown and its ids are
 * posted to the server. An empty list either asks the server to delete its copy or downloads the
 * server's ids. Each downloaded id starts its own GetData3 task, which stores the recipe locally.
 * When the recipe matching the last id is stored, a fresh instance of this fragment is put in
 * place so the grid reloads. The SharedPreferences flag "favoriteempty" records whether a sync has
 * happened, and so decides which of those two server calls runs next time.
 */
package com.melvonex.ricerecipes;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindPeopleFragment extends Fragment {
    List<Object> allItems = new ArrayList<>();
    private GridLayoutManager lLayout;
    DatabaseHandler db;
    /**
     * The typeface is static, so every instance shares it; onActivityCreated reloads it each time.
     */
    View rootView; private static Typeface typeFace = null;
    RecyclerViewAdapterFav adapter;
    RecyclerView list;
    /**
     * The three task fields let onDestroy reach the running requests; task3 is overwritten for
     * each id, so it only ever holds the latest GetData3.
     */
    GetData task;
    GetData2 task2;
    GetData3 task3;
    String photos, qphotos, pid;
    String ppid;
    /**
     * lastfav holds the final id in the server's favorite list, and GetData3 compares against it
     * to decide when to reload. GetData3 declares its own fields with the other names, which
     * shadow these inside that class.
     */
    String name, imageurl, description, ingradiants, tduration, servings, calories, nutritionalfacts, recipeid, lastfav;
    TextView tv1, tv2;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favgridcycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clearing first means a re-run of this callback on the same instance does not add every
        // favorite to the grid twice.
        allItems.clear();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("favorites", "favorites");
        mFirebaseAnalytics.logEvent("favorites", params);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.favourites));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(3L, false);
        MainActivity.search.setVisibility(View.GONE);

        db = new DatabaseHandler(getActivity());

        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv1.setTypeface(typeFace, Typeface.BOLD);
        tv2.setTypeface(typeFace);

        final AdView adView = (AdView) rootView.findViewById(R.id.adViewfav);
        adView.setVisibility(View.GONE);
        // Ads load only when "premiumuser" is 0; the ad view stays GONE until onAdLoaded fires, so
        // a failed request leaves no empty space.
        SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
        Integer verifyuser = settings.getInt("premiumuser", 0);
        if(verifyuser == 0) {
            Integer verifyuserterms = settings.getInt("termsaccept", 0);
            if(verifyuserterms != 2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // When "termsaccept" is 2, the request carries AdMob's "npa" extra, asking for
                // non-personalized ads; otherwise a plain request is sent.
                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                AdRequest adRequest =
                        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        // This runs last because it needs db, tv1 and tv2, which are assigned above.
        loadingPopup();

    }

    private void loadingPopup(){

        // Resetting pid to "" is what makes the emptiness test below work: after the loop pid
        // holds the last contact's id, and it stays "" only when there are no contacts.
        photos = ""; qphotos = ""; pid = ""; ppid = "";
        List<Contact> contacts = db.getAllContacts();
        for (Contact cn : contacts) {
            photos = (cn.getImageurl());
            qphotos = (cn.getName());
            pid = Integer.toString(cn.getID());
            // Ids are joined with "xstream" as a separator; for ids 5 and 9, ppid becomes
            // "5xstream9xstream".
            ppid  = (ppid+pid+"xstream");

            allItems.add(new ItemObjectFav(pid, qphotos, photos));

        }

        if(pid.equals("")){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            SharedPreferences settings2 = getActivity().getSharedPreferences("pref", 0);
            // The email is URL-encoded before it is built into the query string, so that
            // characters like "+" or "@" survive the trip.
            String email = Uri.encode(settings2.getString("email", ""));
            Integer favoriteempty = settings2.getInt("favoriteempty", 0);
            // A flag of 1 means a sync happened while favorites existed, so an empty local list
            // now asks the server to delete its copy. Any other value means a download from the
            // server is tried. With no email stored, neither request is made.
            if(!email.equals("") && favoriteempty == 1) {
                task = new GetData();
                String addltask = "/commoncodes/favoritedelete.php?email=" + getActivity().getString(R.string.appname) + "-" + email;
                String url = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + addltask;
                task.execute(url);
            } else if(!email.equals("") && favoriteempty != 1){
                task2 = new GetData2();
                String addltask = "/commoncodes/favoriteload.php?email=" + getActivity().getString(R.string.appname) + "-" + email;
                String url = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + addltask;
                task2.execute(url);
            }
        } else {
            tv1.setVisibility(View.GONE);
            tv2.setVisibility(View.GONE);
            // The column count comes from an integer resource, so it can differ between
            // screen-size qualifiers.
            lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
            list = (RecyclerView)rootView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setLayoutManager(lLayout);
            adapter = new RecyclerViewAdapterFav(getActivity(), allItems);
            list.setAdapter(adapter);

            // Using the example above, "5xstream9xstream" becomes "5,9,", and the substring then
            // drops the trailing comma, giving "5,9". ppid is non-empty here because this branch
            // only runs when at least one contact exists.
            String recipeids = ppid.replaceAll("xstream",",");
            String allIds = recipeids.substring(0, recipeids.length() - 1);
            SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
            String email = Uri.encode(settings.getString("email", ""));
            if(!email.equals("")) {
                // Setting the flag before the sync request means a later empty list will trigger
                // the server delete path. commit() writes synchronously.
                SharedPreferences.Editor editor2 = getActivity().getSharedPreferences("pref", 0).edit();
                editor2.putInt("favoriteempty", 1);
                editor2.commit();

                task = new GetData();
                String addltask = "/commoncodes/favoritesync.php?email=" + getActivity().getString(R.string.appname) + "-" + email + "&recipeids=" + allIds;
                String url = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + addltask;
                task.execute(url);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Only task and task2 are cancelled here. cancel(true) also interrupts a request that is
        // in progress, and onPostExecute then does not run.
        if (task != null) {
            task.cancel(true);
        }
        if (task2 != null) {
            task2.cancel(true);
        }
        // The adapter is set only in the non-empty branch, together with list, so a non-null
        // adapter means list is non-null too. Detaching the adapter releases its hold on the
        // views.
        if (adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * GetData sends the delete and sync requests, and it acts only on the delete reply.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The whole response body is read as one string. readLine strips line terminators, so
            // multi-line replies come back joined without newlines. Any failure, including a
            // malformed URL, yields null.
            String data =null;

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            InputStream inputStream = null;
            StringBuffer buffer;
            String line = null;

            try {
                java.net.URL url = new URL(strings[0]); // converting string object to URL object

                // this will open a connection that will allow to download the contents of website
                urlConnection = (HttpURLConnection) url.openConnection();

                // Create an object to read data that is stored in string format
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                buffer = new StringBuffer("");

                while((line = reader.readLine()) != null){
                    buffer.append(line);
                }

                data = buffer.toString();
                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally{
                // The reader may already be closed by the try block; closing it again is harmless,
                // and any error from it is ignored.
                if(reader != null){
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }

            return data;

        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only a body of exactly "deleted" resets the flag to 0. Any other reply, or null,
            // leaves it at 1, so the delete is tried again next time the list is empty.
            if(s!=null ? s.equals("deleted") : false){
                getActivity().getSharedPreferences("pref", 0).edit().putInt("favoriteempty", 0).commit();
            }

        }
    }

    /**
     * GetData2 fetches the server's list of favorite ids as a comma-separated string and starts
     * one GetData3 per id.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            String data =null;

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            InputStream inputStream = null;
            StringBuffer buffer;
            String line = null;

            try {
                java.net.URL url = new URL(strings[0]); // converting string object to URL object

                // this will open a connection that will allow to download the contents of website
                urlConnection = (HttpURLConnection) url.openConnection();

                // Create an object to read data that is stored in string format
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                buffer = new StringBuffer("");

                while((line = reader.readLine()) != null){
                    buffer.append(line);
                }

                data = buffer.toString();
                reader.close();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally{
                if(reader != null){
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }

            return data;

        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // A null body (a failed request) or an empty body (no favorites stored on the server)
            // leaves the screen as it is.
            if(s!=null) {
                try {
                    if (!s.equals("")) {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.favorite_sync), Toast.LENGTH_LONG).show();
                        // For the body "12,30" this starts two GetData3 tasks and sets lastfav to
                        // "30". Assigning lastfav after the loop is still in time: each task's
                        // onPostExecute runs on the main thread, so none can run before this
                        // method returns.
                        String[] ppid = s.split(",");
                        for (int ii = 0; ii < ppid.length; ii++) {
                            task3 = new GetData3();
                            SharedPreferences settings = getActivity().getSharedPreferences("pref", 0);
                            String lang = settings.getString("lang", "");
                            String addltask = "/commoncodes/favoritesbyid.php?id=" + ppid[ii] + "&lang=" + lang;
                            String url = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + addltask;
                            task3.execute(url);
                        }
                        lastfav = ppid[ppid.length - 1];
                    }
                } catch (Exception e) {
                    // Any error while starting the requests, such as a missing activity, shows the
                    // sync-failed message instead of crashing.
                    Toast.makeText(getActivity(), getActivity().getString(R.string.sync_failed), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * GetData3 downloads one recipe by id, parses it in the background, and stores it in the local
     * database on the main thread.
     */
    public class GetData3 extends AsyncTask<String, Void, String> {
        String name, imageurl, description, ingradiants, tduration, servings, calories, nutritionalfacts, recipeid;

        @Override
        protected String doInBackground(String... strings) {

            String data =null;

            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            InputStream inputStream = null;
            StringBuffer buffer;
            String line = null;

            try {
                java.net.URL url = new URL(strings[0]); // converting string object to URL object

                // this will open a connection that will allow to download the contents of website
                urlConnection = (HttpURLConnection) url.openConnection();

                // Create an object to read data that is stored in string format
                inputStream = new BufferedInputStream(urlConnection.getInputStream());

                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                buffer = new StringBuffer("");

                while((line = reader.readLine()) != null){
                    buffer.append(line);
                }

                data = buffer.toString();
                reader.close();

                // The body must be a JSON object whose "data" array holds objects with string
                // values. A missing key or a non-string value throws, and the task returns null.
                JSONObject object = new JSONObject(data);
                JSONArray jsonArray = (JSONArray) object.get("data");
                // Each field is reset and then built by appending that key from every array
                // element. A one-element array therefore yields that recipe's own values.
                recipeid = ""; name = ""; imageurl = ""; description = ""; ingradiants = ""; tduration = ""; servings = ""; calories = ""; nutritionalfacts = "";
                for(int i = 0; i < jsonArray.length() ; i++){
                    JSONObject jsonObject2 = (JSONObject) jsonArray.get(i);
                    recipeid = recipeid + (String) jsonObject2.get("id");
                    name = name + (String) jsonObject2.get("name");
                    imageurl = imageurl + (String) jsonObject2.get("imageurl");
                    description = description + (String) jsonObject2.get("description");
                    ingradiants = ingradiants + (String) jsonObject2.get("ingradiants");
                    tduration = tduration + (String) jsonObject2.get("tduration");
                    servings = servings + (String) jsonObject2.get("servings");
                    calories = calories + (String) jsonObject2.get("calories");
                    nutritionalfacts = nutritionalfacts + (String) jsonObject2.get("nutritionalfacts");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally{
                if(reader != null){
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
            }

            return data;

        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // If parsing failed, recipeid may be empty, so parseInt throws. The catch below
                // swallows it, and nothing is stored.
                db.addContact(new Contact((Integer.parseInt(recipeid)), name, imageurl, tduration, ingradiants, description, servings, calories, nutritionalfacts));
                // Only the task whose id equals lastfav triggers the reload. The current favorites
                // entry is popped, and a new FindPeopleFragment is added under the same
                // "favorites" tag, so it rereads the database and shows the downloaded recipes.
                if(lastfav.equals(recipeid)) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    Fragment fragment = new FindPeopleFragment();
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                    ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites" ).commit();
                }
            }catch (Exception e){

            }

        }
    }
}
