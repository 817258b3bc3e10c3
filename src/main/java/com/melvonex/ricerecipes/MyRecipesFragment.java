/*
 * Shows the signed-in user's own recipes in a grid. The list comes as paged JSON from a remote
 * endpoint keyed by the stored email. onActivityCreated sets up the view, the ads and the add
 * button, then either starts the first fetch through loadingPopup and GetData or, when an adapter
 * already exists, rebinds the items already held. GetData loads the first page, caches the raw
 * response in DatabaseHandler under the unpaged URL, and falls back to that cache or an offline
 * dialog when the request fails. Its success path installs the scroll listener that runs GetData2
 * for later pages. Both tasks share allItems, photos, pageno and loading with the fragment.
 */
package com.melvonex.ricerecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class MyRecipesFragment extends Fragment   {
    /**
     * Backing list handed to RecyclerViewAdapterMyrecipe; it grows page by page and is cleared in
     * onDestroy. Because it is a field of the fragment, it survives when only the view is rebuilt.
     */
    List<Object> allItems = new ArrayList<>();
    RecyclerView list;
    private GridLayoutManager lLayout;
    /**
     * Stays null until the first page or cached response is shown, so a non-null value in
     * onActivityCreated means the view is being rebuilt and the items are already loaded.
     */
    RecyclerViewAdapterMyrecipe adapter = null;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    LinearLayout progressbacklin;
    GetData obj;
    View rootView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Last page number requested; the first request carries no page parameter and counts as page
     * 1, so the first scroll-triggered request asks for page 2.
     */
    int pageno=1;
    int lastVisibleItem;
    int totalItemCount;
    /**
     * True from the moment a scroll-triggered page request starts until its result adds items or
     * fails; the scroll listeners check it so only one page request runs at a time.
     */
    boolean loading = false;
    /**
     * Number of rows from the end at which the next page is requested; see the scroll listener for
     * a worked case.
     */
    int visibleThreshold = 4;
    GetData2 obj2;
    /**
     * Written by the parsing loops; photos is reset to an empty string before each parse, so it is
     * still empty afterwards only when no entry was read, and the post-execute code uses that as
     * the "no results" signal.
     */
    String photos,qphotos,pid;
    DatabaseHandler db;
    String email;
    /**
     * Static, so the font loaded here is shared by every instance of this fragment.
     */
    private static Typeface typeFace = null;
    private TextView tv1,tv2;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_myrecipes, container, false);

        return rootView;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Column count comes from an integer resource, so the grid width can differ per screen
        // configuration.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list  = (RecyclerView) rootView.findViewById(R.id.list);
        list .setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("search_results", "search_results");
        mFirebaseAnalytics.logEvent("myrecipes", params);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        typeFace =  ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        tv1=(TextView)rootView.findViewById(R.id.tv1);
        tv2=(TextView)rootView.findViewById(R.id.tv2);
        tv1.setTypeface(typeFace, Typeface.BOLD);
        tv2.setTypeface(typeFace);
        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);
        db=new DatabaseHandler(getActivity());
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.my_recipes));
        // The activity's shared search view is hidden while this screen is shown.
        MainActivity.search.setVisibility(View.GONE);
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        SharedPreferences prefs2 = getActivity().getSharedPreferences("pref", 0);
        Integer premiumuser=prefs2.getInt("premiumuser", 0);
        // Ads are requested only when the stored premium flag is 0; the ad view stays hidden until
        // onAdLoaded reports a filled ad.
        if(premiumuser==0) {
            Integer termsaccept = prefs2.getInt("termsaccept", 0);
            if(termsaccept!=2){
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }else {
                // When termsaccept is 2, the request carries the AdMob "npa" extra set to "1",
                // which asks for non-personalized ads.
                Bundle extras = new Bundle();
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
        progressbacklin=(LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);
        SharedPreferences prefs3 = getActivity().getSharedPreferences("pref", 0);
        // The email is URI-encoded so characters such as '@' or '+' survive in the query string; a
        // missing preference yields an empty email parameter.
        email=Uri.encode(prefs3.getString("email",""));
        // A null adapter means nothing has been loaded yet, so a fresh fetch starts. Otherwise the
        // kept allItems are rebound without any network call.
        if(adapter==null)
            loadingPopup();
        else{
            // Nothing is being fetched on this path, so the initial spinner is hidden straight
            // away.
            loadprogress1.setVisibility(View.INVISIBLE);
            adapter = new RecyclerViewAdapterMyrecipe(getActivity(),allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout
                            .findLastVisibleItemPosition();
                    // Example: with 20 items loaded and the last visible position 16, 20 <= 16 + 4
                    // holds, so the next page is requested; at position 15 it would not be.
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        pageno = pageno + 1;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        obj2 = new GetData2();
                        // The paged request adds "&page=N" to the same endpoint and email used for
                        // the first page.
                        String urls="http://203.0.113.10/~appuser/"+ getActivity().getString(R.string.hbrecipes2) +"/commoncodes/myrecipes.php?email="+email+"&page="+ Integer.toString(pageno);
                        obj2.execute(urls);
                        // The flag is set on the main thread right after execute, before
                        // onPostExecute can run there, so the next scroll event already sees the
                        // request as running.
                        loading = true;
                    }
                }
            });
        }
        // The button opens AddRecipeFragment in place of this one.
        final FloatingActionButton buttonfloat = (FloatingActionButton)rootView.findViewById(R.id.buttonFloat);
        buttonfloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment f;
                f=new AddRecipeFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                // Adding the transaction to the back stack lets back navigation return here with
                // this instance and its adapter intact, which takes the rebind path above.
                transaction.replace(R.id.frame_container, f,"addrecipe"). addToBackStack("addrecipe").commit();
            }
        });
    }

    /**
     * Fetches one later page. Items are gathered into its own pageItems list off the main thread
     * and merged into allItems only in onPostExecute.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        /**
         * Per-task buffer, so a failed or empty page never touches the shown list.
         */
        List<Object> pageItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            String data;
            try {
                // params[0] is the full paged URL built by the scroll listener.
                URL uri = new URL(params[0]);
                urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                // Lines are joined without separators, which JSON parsing tolerates because line
                // breaks between tokens are only whitespace.
                StringBuffer buffer = new StringBuffer("");
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                data = buffer.toString();
                JSONObject fulldata = new JSONObject(data);
                // Expects an object whose "data" array holds entries with "source", "qsource" and
                // "id" strings; any other shape throws and the method returns null.
                JSONArray albumdata=(JSONArray)fulldata.get("data");
                // These fields are reset before the loop so that an empty photos value afterwards
                // means no entry was read.
                photos="";pid="";qphotos="";
                for(int j=0;j<albumdata.length()-1;j++){
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    photos = (String)sobj.get("source");
                    // Image URLs are rewritten to a larger size, for example "w_266,h_182" becomes
                    // "w_400,h_300", and "width=266" becomes "width=400".
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String)sobj.get("qsource");
                    pid = (String)sobj.get("id");
                    pageItems.add(new ItemObjectFav(pid,qphotos,photos));
                }
                // The raw text is returned only after parsing finished; any IOException or parse
                // error falls through to the null return.
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            }  catch(Exception e){
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception n) {
                    }
                }
                // The connection is released whether or not reading and parsing succeeded.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String Textresponse) {
            super.onPostExecute(Textresponse);
            // The initial-load spinner is hidden here too, in case it is still showing.
            loadprogress1.setVisibility(View.INVISIBLE);
                if (Textresponse != null) {
                    try {
                        progressbacklin.setVisibility(View.INVISIBLE);
                        loadprogress.setVisibility(View.INVISIBLE);
                        // Items are appended and loading is cleared only when at least one entry
                        // was parsed. After an empty page, loading stays true, so scrolling stops
                        // requesting further pages.
                        if (photos.length() != 0) {
                            tv1.setVisibility(View.GONE);
                            tv2.setVisibility(View.GONE);
                            // Merging happens on the main thread, where the adapter reads
                            // allItems.
                            allItems.addAll(pageItems);
                            adapter.notifyDataSetChanged();
                            loading = false;
                        }
                    } catch (Exception e) {
                        // On an error while updating the list, a toast is shown, the event is
                        // logged to Firebase Analytics, and an email chooser opens. The email body
                        // is prefilled with the exception, the first stack frame's line, the class
                        // name and the raw response.
                        Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("exception", "exception");
                        mFirebaseAnalytics.logEvent("exception_page", params);
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.setData(Uri.parse("mailto:"));
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n" + "\nResponse Data : " + Textresponse + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                        getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                    }
                } else {
                    progressbacklin.setVisibility(View.INVISIBLE);
                    loadprogress.setVisibility(View.INVISIBLE);
                    // The failed page number is taken back and loading is cleared, so the next
                    // qualifying scroll asks for the same page again.
                    pageno = pageno - 1;
                    loading = false;
                }
            }
        }
    /**
     * Returned as an array because Intent.EXTRA_EMAIL expects a String[].
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@app.example"};
    }
    /**
     * Loads the first page. On success it feeds the offline cache; on failure it reads from that
     * cache.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            HttpURLConnection urlConnection = null;
            String data=null;
            try {
                URL uri = new URL(params[0]);
                urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream stream = new BufferedInputStream(urlConnection.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer("");
                String line;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                data = buffer.toString();
                JSONObject fulldata = new JSONObject(data);
                JSONArray albumdata=(JSONArray)fulldata.get("data");
                photos="";qphotos="";pid="";
                for(int j=0;j<albumdata.length()-1;j++){
                    JSONObject sobj=(JSONObject)albumdata.get(j);
                    photos = (String)sobj.get("source");
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String)sobj.get("qsource");
                    pid = (String)sobj.get("id");
                    // Unlike GetData2, this task adds items straight into allItems while parsing.
                    allItems.add(new ItemObjectFav(pid,qphotos,photos));
                }
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } catch(Exception e){
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception n) {
                    }
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String Textresponse) {
            super.onPostExecute(Textresponse);
            loadprogress1.setVisibility(View.INVISIBLE);
                try {
                    if (Textresponse == null) {
                        // The cache key is the unpaged URL, the same string the success branch
                        // stores under, so only the first page is ever served offline.
                        int count = db.getResponseCount("http://203.0.113.10/~appuser/"+ getActivity().getString(R.string.hbrecipes2) +"/commoncodes/myrecipes.php?email="+email);
                        if (count > 0) {
                            String data = db.getResponse("http://203.0.113.10/~appuser/"+ getActivity().getString(R.string.hbrecipes2) +"/commoncodes/myrecipes.php?email="+email);
                            try {
                                JSONObject fulldata = new JSONObject(data);
                                JSONArray albumdata=(JSONArray)fulldata.get("data");
                                photos="";qphotos="";pid="";
                                // Cached text is parsed the same way as a live response. A parse
                                // error is swallowed, leaving whatever items were added before it.
                                for(int j=0;j<albumdata.length()-1;j++){
                                    JSONObject sobj=(JSONObject)albumdata.get(j);
                                    photos = (String)sobj.get("source");
                                    photos = photos.replaceAll("width=266", "width=400");
                                    photos = photos.replaceAll("height=182", "height=300");
                                    photos = photos.replaceAll("w_266", "w_400");
                                    photos = photos.replaceAll("h_182", "h_300");
                                    qphotos = (String)sobj.get("qsource");
                                    pid = (String)sobj.get("id");
                                    allItems.add(new ItemObjectFav(pid,qphotos,photos));
                                }
                            } catch (Exception e){}
                            // Even when the cache yields no entries, the adapter is still
                            // installed, so the list shows empty with a snackbar.
                            if (photos.length() == 0) {
                                Snackbar.make(rootView, getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
                            }
                            adapter = new RecyclerViewAdapterMyrecipe(getActivity(),allItems);
                            list.setAdapter(adapter);
                        } else {
                            // With no network response and no cached copy, a
                            // "connection_error_searchresult" event is logged and an offline
                            // dialog is shown.
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                            Bundle params = new Bundle();
                            params.putString("connection", "error");
                            mFirebaseAnalytics.logEvent("connection_error_searchresult", params);
                            LayoutInflater factory = LayoutInflater.from(getActivity());
                            final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                            final TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                            final TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                            // The dialog cannot be cancelled by tapping outside it. Retry starts a
                            // new GetData with the initial spinner, Exit finishes the activity,
                            // and Cancel goes back.
                            final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).setCancelable(false).setView(textEntryView).setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    obj = new GetData();
                                    String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email;
                                    loadprogress1.setVisibility(View.VISIBLE);
                                    obj.execute(urls);
                                }
                            }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    getActivity().finish();
                                }
                            }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    getActivity().onBackPressed();
                                }
                            }).create();
                            conDialog.show();
                            // These shortcuts pop the current back-stack entry first, then open
                            // the target screen under its own back-stack tag, and close the
                            // dialog.
                            tfavorites.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    Fragment fragment = new FindPeopleFragment();
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                    try {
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
                                    Fragment fragment = new ShoppinglistFragment();
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    transaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                    try {
                                        conDialog.dismiss();
                                    } catch (Exception e) {
                                        Log.e(e.getClass().getName(), e.getMessage(), e);
                                    }
                                }
                            });
                        }
                    } else {
                        loadprogress1.setVisibility(View.INVISIBLE);
                        // The old cached copy is deleted before the new one is added, so each key
                        // keeps one stored response.
                        if ((db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email)) > 0) {
                            db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email);
                        }
                        db.addoffline(new Contact("http://203.0.113.10/~appuser/"+ getActivity().getString(R.string.hbrecipes2) +"/commoncodes/myrecipes.php?email="+email, Textresponse));
                        // An empty result shows the two empty-state texts instead of a list, and
                        // no scroll listener is attached.
                        if (photos.length() == 0) {
                            tv1.setVisibility(View.VISIBLE);
                            tv2.setVisibility(View.VISIBLE);
                        } else {
                            tv1.setVisibility(View.GONE);
                            tv2.setVisibility(View.GONE);
                            adapter = new RecyclerViewAdapterMyrecipe(getActivity(),allItems);
                            list.setAdapter(adapter);

                            // Paging is enabled only after a non-empty first page, and it runs
                            // through the same threshold check as the rebind path.
                            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView,
                                                       int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);
                                    totalItemCount = lLayout.getItemCount();
                                    lastVisibleItem = lLayout
                                            .findLastVisibleItemPosition();
                                    if (!loading
                                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                        pageno = pageno + 1;
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        obj2 = new GetData2();
                                        String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email + "&page=" + Integer.toString(pageno);
                                        obj2.execute(urls);
                                        loading = true;
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // Any error in handling the first load is reported the same way as in
                    // GetData2: a toast, an analytics event, and a prefilled feedback email.
                    Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n" + "\nResponse Data : " + Textresponse + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }

/**
 * Starts the first-page request for the stored email; the initial spinner is left visible from the
 * layout until GetData finishes.
 */
private void loadingPopup() {
    obj = new GetData();
    String urls="http://203.0.113.10/~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/myrecipes.php?email="+email;
    obj.execute(urls);
}

    /**
     * Clears the items, cancels running requests, and detaches the adapter when the fragment
     * itself is destroyed.
     */
    @Override
    public void onDestroy() {
        // The item list is emptied so a later instance does not inherit stale rows through this
        // field.
        allItems.clear();
        try{
            if(obj!=null) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither task
                // touches this fragment's views after this point.
                obj.cancel(true);
            }
            if(obj2!=null) {
                obj2.cancel(true);
            }
        }catch(Exception e){
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        loadprogress1.setVisibility(View.INVISIBLE);
        if(adapter!=null){
            // The adapter is detached so the RecyclerView no longer holds it or the cleared list.
            list.setAdapter(null);
        }
        super.onDestroy();
    }
}
