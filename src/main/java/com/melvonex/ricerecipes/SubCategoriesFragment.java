/*
 * Shows a grid of subcategories for the category passed in the fragment arguments. It downloads
 * that category's JSON list in the background and keeps the last response in a local database,
 * keyed by the request URL. onActivityCreated sets up ads and the action bar, then calls
 * loadingPopup. loadingPopup renders any cached response through asyncprocess and resultcode, then
 * launches GetData. GetData's onPostExecute does one of three things: it shows an offline dialog
 * when the download failed and nothing is cached, renders a first response, or swaps the stored
 * copy for the fresh one. The shared allItems list is filled by asyncprocess and handed to
 * whichever adapter resultcode builds.
 */
package com.melvonex.ricerecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

public class SubCategoriesFragment extends Fragment {
    /**
     * Kept from onCreateView because every later view lookup, including those in the download
     * callbacks, goes through it.
     */
    View rootView;
    private GridLayoutManager lLayout;
    /**
     * Working holders for one JSON entry's fields; asyncprocess resets them and overwrites them
     * for each entry, so afterwards they hold only the last entry read.
     */
    String category, headings, photos, qphotos;
    /**
     * Current download task; replaced on every retry so that onDestroy cancels the latest one.
     */
    GetData obj;
    DatabaseHandler db;
    ProgressBar loadprogress;
    RecyclerView list;
    RecyclerViewAdapterSitemap siteadapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Single item list shared by both adapters; filled by asyncprocess and cleared at start and in
     * onDestroy so entries from an earlier run are not shown twice.
     */
    List<Object> allItems = new ArrayList<Object>();

    RecyclerViewAdapterSub adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_sub, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied before loading because the fragment object can outlive its view, and a second
        // pass through here would otherwise append the same items again.
        allItems.clear();
        // The fragment must be created with an arguments Bundle holding "category"; the value
        // becomes part of the request and cache key and decides which adapter resultcode uses.
        category = getArguments().getString("category");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle7 =new Bundle();
        bundle7.putString("subcategories", "subcategories");
        mFirebaseAnalytics.logEvent("subcategories",bundle7);
        db = new DatabaseHandler(getActivity());
        loadprogress = (ProgressBar) rootView
                .findViewById(R.id.progressBarCircularIndetermininatehome);
        final AdView adView1 = (AdView) rootView.findViewById(R.id.adView);
        // The banner stays hidden until an ad actually loads, so a failed ad request leaves no
        // blank space.
        adView1.setVisibility(View.GONE);
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                        /* getting my stored values from shared preferences object */
        Integer premiumuser = prefs.getInt("premiumuser", 0); //0 is the default value
        // Only users whose stored "premiumuser" is 0, which is also the default, get a banner
        // request at all.
        if(premiumuser==0) {
            Integer termsaccept = prefs.getInt("termsaccept", 0); //0 is the default value
            // A stored "termsaccept" of 2 selects the branch below that adds AdMob's "npa" extra
            // for non-personalized ads; any other value, including the default 0, sends a plain
            // request.
            if (termsaccept != 2) {
                AdRequest adRequest1 = new AdRequest.Builder().build();
                adView1.loadAd(adRequest1);
                adView1.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView1.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Bundle extras1 = new Bundle();
                extras1.putString("npa", "1");
                AdRequest adRequest0 = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras1)
                        .build();
                adView1.loadAd(adRequest0);
                adView1.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView1.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hide the search view, update the title and highlight the selected drawer item
        MainActivity.search.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.recipes));
        MainActivity.result.setSelection(1L, false);
        // Loading starts last because the cached path renders at once and needs db, loadprogress
        // and the category to be set already.
        loadingPopup();
    }

    /**
     * Downloads the category JSON in the background
     */
    public class GetData extends AsyncTask<String, Void, String> {
        /**
         * Reads the whole body at url[0] as UTF-8 into one string, joining lines without
         * separators; any failure returns null, which onPostExecute treats as a connection error.
         */
        protected String doInBackground(String... url) {

            BufferedReader reader = null;
            try {
                URL uri = new URL(url[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri
                        .openConnection();
                InputStream stream = new BufferedInputStream(
                        urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
                StringBuffer strBuffer = new StringBuffer("");
                String line = "";
                while ((line = reader.readLine()) != null) {
                    strBuffer.append(line);
                }

                reader.close();

                String sourcedata = strBuffer.toString();

                return sourcedata;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }catch(Exception e){
                return null;
            } finally {
                // Closes the reader when an exception stopped the read before the close above;
                // errors from this close are ignored.
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Runs on the UI thread once the download finishes, so it may touch views and show dialogs
         * directly.
         */
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                if (response == null) {
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname=" + category);
                    // The dialog appears only when nothing is cached; with a cached copy,
                    // loadingPopup has already shown it, so a failed refresh just hides the
                    // spinner.
                    if(count==0){
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle7 =new Bundle();
                        bundle7.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_subcategories",bundle7);
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        // Dialog body inflated without a parent; its item9 and item10 views act as
                        // shortcuts to the favorites and shopping list screens, which need no
                        // download.
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // Not cancelable, so the user has to choose retry, exit or cancel.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {

                                            // retry the download
                                            public void onClick(DialogInterface ddialog,int which) {
                                                // An AsyncTask instance can run only once, so each
                                                // retry needs a new GetData; storing it in obj lets
                                                // onDestroy cancel the new one.
                                                obj = new GetData();

                                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                                String lang = prefs.getString("lang", "");
                                                String urls = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname=" + category;
                                                loadprogress.setVisibility(View.VISIBLE);
                                                obj.execute(new String[] { urls });
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {

                                            // close the activity
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Exits by finishing the whole hosting activity, not
                                                // just this fragment.
                                                getActivity().finish();
                                            }
                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {

                                            // go back to the previous screen
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                // Cancel behaves like the back key and leaves this
                                                // screen.
                                                getActivity().onBackPressed();
                                            }
                                        })
                                .create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Pops the current back-stack entry before replacing the
                                // container, so this failed screen is not the one returned to from
                                // favorites.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try
                                {
                                    // Any failure while dismissing is logged under the exception's
                                    // class name instead of being thrown.
                                    conDialog.dismiss();

                                }
                                catch (Exception e){
                                    String TAG = e.getClass().getName();
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                // Same navigation as the favorites shortcut, but to the shopping
                                // list under the "shoppinglist" tag.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right,R.anim.exit_to_left,R.anim.enter_from_left,R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try
                                {
                                    conDialog.dismiss();

                                }
                                catch (Exception e){
                                    String TAG = e.getClass().getName();
                                    Log.e(TAG, e.getMessage(), e);
                                }
                            }
                        });
                    }
                } else {
                    // Success path: a non-null body was read.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname=" + category);
                    // With a cached row, that copy was already rendered by loadingPopup, so only
                    // the stored row is replaced; the grid is not rebuilt and the fresh data
                    // appears on the next load. With no row, this is the first response, so it is
                    // parsed and shown now.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+lang+"&appname=" + category);
                    } else  if (count == 0) {
                        asyncprocess(response);
                        resultcode();
                    }
                    // Stores the body under the same URL key in both cases. For lang "en" and
                    // category "sitemap" the key ends in
                    // "newcategories.php?lang=en&appname=sitemap", which loadingPopup looks up
                    // next time.
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname=" + category, response));
                }
            } catch (Exception e) {
                // Any exception while handling the result shows a toast, logs an analytics event
                // and opens an email chooser. The email is prefilled with the exception, its top
                // frame's line number, this class name and the raw response.
                Toast.makeText(getActivity(),
                        "Oops! Something went wrong, Try again later!",
                        Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle bundle7 =new Bundle();
                bundle7.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page",bundle7);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                // Default kept if the package lookup below throws NameNotFoundException.
                String versionname = "vX.XX";
                try {
                    versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e1) {
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes) + " v" + versionname);
                emailIntent.putExtra(Intent.EXTRA_TEXT,"_________________\nException : "+e.toString()+"\nLine no : "+ e.getStackTrace()[0].getLineNumber()+ "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + response + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Parses the category JSON into list items
     */
    public void asyncprocess(String result) {
        try {
            // Expects a top-level object whose "data" array holds objects with string fields
            // "source", "qsource" and "lang"; a missing field or a non-string value throws.
            JSONObject responsedata = new JSONObject(result);
            JSONArray albumdata = (JSONArray) responsedata.get("data");
            photos = "";
            qphotos = "";
            // Reset so a failed parse does not leave values from an earlier call in the fields.
            headings = "";

            for (int j = 0; j < albumdata.length()-1; j++) {
                // Getting JSONObject inside JSONArray at jth pos.
                JSONObject sobj = (JSONObject) albumdata.get(j);
                photos  = (String) sobj.get("source");
                qphotos = (String) sobj.get("qsource");
                headings = (String) sobj.get("lang");
                // Constructor order is heading ("lang"), then "qsource", then "source".
                allItems.add(new ItemObjectFav(headings,qphotos,photos));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the grid and its adapter for the loaded items
     */
    public void resultcode() {
        // Builds a new layout manager and adapter over allItems each time it is called, replacing
        // any adapter set earlier.
        try {
            loadprogress.setVisibility(View.GONE);
            int screensize = 0;
            // The resource value for this screen configuration picks the column count: 2 gives a
            // single-column grid, and any other value gives two columns.
            if (getResources().getInteger(R.integer.screen_size_finder) == 2) {
                screensize = 1;
            } else {
                screensize = 2;
            }
            lLayout = new GridLayoutManager(getActivity(), screensize);
            list = (RecyclerView) rootView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setLayoutManager(lLayout);
            // The "sitemap" category gets its own adapter type; every other category uses the
            // subcategory adapter over the same items.
            if(category.equals("sitemap")) {
                siteadapter = new RecyclerViewAdapterSitemap(
                        getActivity(), allItems);
                list.setAdapter(siteadapter);
            }else{
                adapter = new RecyclerViewAdapterSub(
                        getActivity(), allItems);
                list.setAdapter(adapter);
            }
        } catch (Exception e) {
            // If setting up the grid fails, the cached row is dropped so it is not replayed. When
            // this happens on the cached path, the download's onPostExecute then finds a count of
            // 0 and renders the fresh response itself.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
            String lang = prefs.getString("lang", "");
            int count = db.getResponseCount("http://203.0.113.10/~appdata/"+ getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname=" + category);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+lang+"&appname=" + category);
            }
        }
    }
    /*
        Shows the cached response if there is one, then starts the download
     */
    private void loadingPopup() {
        obj = new GetData();

        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        String lang = prefs.getString("lang", "");
        // The language comes from preferences (empty by default) and the category from the
        // arguments. This exact string is rebuilt elsewhere in the class as the cache key, so any
        // change must be made in every copy.
        String urls = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newcategories.php?lang="+lang+"&appname=" + category;
        int count = db.getResponseCount(urls);
        // A cached copy is parsed and shown at once, before the network request, so the screen
        // fills even offline.
        if (count > 0) {
            String response = db.getResponse(urls);
            asyncprocess(response);
            resultcode();
        }
        // Always downloads, even after showing cached data, to refresh the stored copy.
        obj.execute(new String[]{urls});
    }

    /**
     * Clears the items, cancels the running download and detaches the adapter
     */
    @Override
    public void onDestroy() {
        allItems.clear();
        if(obj!=null){
            // cancel(true) interrupts the background read, and a cancelled AsyncTask skips
            // onPostExecute, so no dialog or view update runs after the fragment is destroyed.
            obj.cancel(true);
        }
        loadprogress.setVisibility(View.GONE);
        // Detaches the list from the subcategory adapter, which was created only if resultcode ran
        // for a non-sitemap category.
        if (adapter != null) {
            list.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Returned as an array because Intent.EXTRA_EMAIL expects a String[] of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"support@example.com"};
    }

}
