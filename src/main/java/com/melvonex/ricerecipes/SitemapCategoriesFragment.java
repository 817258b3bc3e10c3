/*
 * Shows a grid of recipe categories built from a JSON list fetched over HTTP, with the last
 * response cached in a local database keyed by its request URL. onActivityCreated sets up the
 * grid, ads and action bar, then loadingPopup shows any cached response right away and starts a
 * GetData download. GetData's onPostExecute either shows an offline dialog (only when nothing is
 * cached) or stores the fresh response for the next visit. allItems and adapter outlive the view,
 * so a fragment returning from the back stack rebuilds its list from memory without fetching
 * again. Any failure while handling a response opens a prefilled feedback email.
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

public class SitemapCategoriesFragment extends Fragment {
    /**
     * Built in onActivityCreated and shared with resultcode and onDestroy.
     */
    RecyclerView list=null;
    ProgressBar loadprogress;
    /**
     * Stays null until a response has been shown, and onActivityCreated uses that to choose
     * between fetching and reusing allItems.
     */
    RecyclerViewAdapterSitegrid adapter = null;

    View rootView;
    /**
     * The running download, kept so onDestroy can cancel it and the retry button can replace it.
     */
    GetData obj;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * photos, qphotos and headings are only scratch holders for the entry currently being parsed
     * in asyncprocess.
     */
    String photos;
    String qphotos;
    String headings;

    String category;

    /**
     * Filled by asyncprocess and emptied only in onDestroy, so a second parse without a destroy in
     * between appends after the existing items.
     */
    List<Object> allItems = new ArrayList<Object>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_home_sub, container, false);
        return rootView;
    }

    private GridLayoutManager lLayout;
    DatabaseHandler db;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int resid= getResources().getInteger(R.integer.screen_size_finder);

        int count = 1;
        // A resource integer of 2 gives a single column and any other value gives two.
        if(resid==2) {
            count = 1;
        } else {
            count = 2;
        }

        lLayout = new GridLayoutManager(getActivity(), count);
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        category = getArguments().getString("category");
        // Only spaces are encoded, because the category is pasted straight into the query string
        // of the request URL.
        category = category.replace(" ","%20");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("subcategories", "subcategories");
        mFirebaseAnalytics.logEvent("subcategories" , params);

        db = new DatabaseHandler(getActivity());

        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatehome);

        final AdView adView = (AdView) rootView.findViewById(R.id.adView);
        // Hidden until an ad actually loads, so premium users and failed requests never show an
        // empty banner.
        adView.setVisibility(View.GONE);

        SharedPreferences preference = getActivity().getSharedPreferences("pref", 0);
        Integer premiumuser = preference.getInt("premiumuser", 0);
        // Ads are requested only when the stored premiumuser flag is 0, the default when it was
        // never saved.
        if(premiumuser==0) {
            Integer termsaccept = preference.getInt("termsaccept", 0);

            if (termsaccept != 2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                //GDPR related commands
                Bundle extras = new Bundle();
                // AdMob's npa=1 extra asks for non-personalized ads, used only when termsaccept is
                // 2.
                extras.putString("npa", "1");

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).search.setVisibility(View.GONE);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.recipes));

        //Resetting the drawer selection
        ((MainActivity) getActivity()).result.setSelection(1L, false);

        // On first creation adapter is null and the data is fetched. When the view is rebuilt for
        // the same instance, the items parsed earlier are reattached and nothing is fetched.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterSitegrid(getActivity(), allItems);
            list.setAdapter(adapter);
        }
    }

    private void loadingPopup() {
        //JSON LOADING
        obj = new GetData();
        SharedPreferences preference = getActivity().getSharedPreferences("pref", 0);
        String languages = preference.getString("lang","");

        // This exact string is the cache key. The same expression is rebuilt in resultcode and
        // onPostExecute, so all of them must stay identical or lookups and deletes will miss the
        // stored entry.
        String urls= "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"";
        int count = db.getResponseCount(urls);
        // A cached response is drawn at once, but the network request below still runs either way.
        if(count>0){
            String messages = db.getResponse(urls);
            asyncprocess(messages);
            resultcode();
        }
        obj.execute(urls);
    }

    /**
     * Reads the data array and appends one ItemObjectFav(lang, qsource, source) per entry. The
     * loop stops one short of the array length, so for 5 entries only indices 0 to 3 become items.
     * Any parse or cast error ends the loop silently and keeps the items already added.
     */
    public void asyncprocess(String json_string) {
        try {
            JSONArray albumdata;
            JSONObject jdata = new JSONObject(json_string);
            // The cast assumes data is a JSON array; any other type throws and is swallowed below.
            albumdata = (JSONArray) jdata.get("data");

            photos = "";qphotos="";
            headings = "";

            for (int j = 0; j < albumdata.length()-1; j++) {
                JSONObject sobj = (JSONObject) albumdata.get(j);

                photos = (String) sobj.get("source");
                qphotos = (String) sobj.get("qsource");
                headings = (String) sobj.get("lang");

                //add_recyclerview_data
                allItems.add(new ItemObjectFav(headings,qphotos,photos));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always builds a new adapter over the shared allItems list rather than notifying the old one.
     */
    public void resultcode(){
        try {
            loadprogress.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterSitegrid(getActivity(), allItems);
            list.setAdapter(adapter);
        }catch (Exception err){
            // If showing the list throws, the cached response for this URL is removed, so the next
            // visit fetches from the network instead of reusing it.
            SharedPreferences preference = getActivity().getSharedPreferences("pref", 0);
            String languages = preference.getString("lang","");

            int count = db.getResponseCount("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"");
            if(count>0){
                db.deleteResponse("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Emptying the list here means a later instance starts from no items, and the
        // onActivityCreated check then depends on adapter alone.
        allItems.clear();
        if(obj!=null) {
            // Cancelling stops onPostExecute from running against a destroyed fragment;
            // onCancelled is called instead.
            obj.cancel(true);
        }
        loadprogress.setVisibility(View.GONE);
        if (adapter!=null){
            list.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Wrapped in an array because Intent.EXTRA_EMAIL expects a String array of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        String emailAddress = "feedback@recipes.example";

        return new String[]{emailAddress};
    }

    /**
     * One-shot downloader: an AsyncTask can execute only once, which is why every retry creates a
     * new GetData.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            BufferedReader bufferedReader = null;
            try {
                // Only the first argument is used as the URL.
                URL url = new URL(strings[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(con.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                StringBuffer stringBuffer = new StringBuffer("");
                String s;
                // readLine strips line breaks, so a multi-line reply is joined into one string,
                // which the JSON parser accepts.
                while ((s = bufferedReader.readLine()) != null) {
                    stringBuffer.append(s);
                }
                bufferedReader.close();
                String mess = stringBuffer.toString();
                return mess;
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception err){
            }
            finally{
                if(bufferedReader!=null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception err) {
                    }
                }
            }
            // Null is the only failure signal onPostExecute sees, covering both I/O errors and any
            // other exception.
            return null;
        }

        @Override
        protected void onPostExecute(final String s) {
            super.onPostExecute(s);
            try {
                // A null response shows the offline dialog only when nothing is cached. With a
                // cache, the cached list loaded earlier simply stays on screen.
                if(s==null){
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences preference = getActivity().getSharedPreferences("pref", 0);
                    String languages = preference.getString("lang", "");

                    int count = db.getResponseCount("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"");
                    if(count==0){

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_subcategories", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);

                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int whichButton) {
                                        // A new task and a freshly built URL are needed because
                                        // the finished task cannot be run again and the language
                                        // setting may have changed.
                                        obj = new GetData();
                                        SharedPreferences preference = getActivity().getSharedPreferences("pref", 0);
                                        String languages = preference.getString("lang","");

                                        String urls= "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"";
                                        loadprogress.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit finishes the whole activity, while Cancel below
                                        // only goes back one step.
                                        getActivity().finish();
                                    }
                                }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();

                        // The two text rows in the dialog layout act as shortcuts to other screens
                        // that work without a connection.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The current fragment is popped first, so Back from the new
                                // screen does not return to this failed one.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = null;
                                fragment = new FindPeopleFragment();

                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites")
                                        .commit();
                                try {
                                    // The dialog was made non-cancelable, so it has to be
                                    // dismissed here explicitly.
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = null;
                                fragment = new ShoppinglistFragment();

                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist")
                                        .commit();

                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                }else{
                    // For a successful response: if a cached copy was already shown, that entry is
                    // deleted and the screen is left as is. Otherwise the response is parsed and
                    // drawn now. Either way it is then stored, so the cache always holds the
                    // newest reply for the next visit.
                    SharedPreferences preference = getActivity().getSharedPreferences("pref", 0);
                    String languages = preference.getString("lang", "");

                    int count = db.getResponseCount("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"");
                    if(count>0){
                        db.deleteResponse("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"");
                    }else if(count==0){
                        // asyncprocess swallows its own errors, so exceptions reaching the outer
                        // catch come from resultcode's error path, the database calls or
                        // getActivity.
                        asyncprocess(s);
                        resultcode();
                    }

                    // Runs after a possible delete, so for each URL only the latest response
                    // remains stored.
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newcategories.php?lang="+languages+"&appname="+category+"",s));
                }

            }catch (Exception err){
                // Reached by any exception while handling the response, including a null
                // getActivity after the fragment is detached.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!",Toast.LENGTH_LONG).show();

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page" , params);

                //mail
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // The flag lets the mail app open as its own task.
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());

                // The placeholder stays in the subject only when the package lookup fails.
                String versionname="vX.XX";
                try {
                    versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                }
                // The subject is the app's label resource followed by its version name.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes) + " v" + versionname );
                // The body carries the exception, the line of its first stack frame, this class
                // name and the raw response text, so the reply can be checked against the server
                // data.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + err.toString() + "\nLine no : "+ err.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + s +"\n\n" +"Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n" );
                // The chooser lists only apps that handle mailto, as set on the intent data above.
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }


}
