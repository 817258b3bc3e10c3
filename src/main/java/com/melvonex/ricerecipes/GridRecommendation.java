/*
 * Shows a paged grid of recommended recipe items for this device, backed by a local response cache
 * and an optional banner ad. onActivityCreated sets up the grid and ads, then either loads page
 * one through loadingPopup or rebuilds the adapter from the items already held. Each page is
 * fetched by GetData (first page) or GetData2 (later pages) and parsed by asyncprocess into
 * allItems. resultcode and resultcode2 then update the list and spinners. A cached response for
 * the same URL is shown at once, and the fresh download is stored in its place. The pageno,
 * loading and allItems fields are shared by the scroll listeners, the tasks and the retry dialogs.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

/**
 * The device id and the "lang" and "region" preferences are read again for each request, so a
 * language change takes effect on the next page request. The request URL also serves as the cache
 * key in DatabaseHandler.
 */
public class GridRecommendation extends Fragment  {

   /**
    * Scratch values for the item being parsed. After asyncprocess, photos holds the last parsed
    * image URL, or "" if nothing was parsed, and resultcode and resultcode2 test it for an empty
    * result.
    */
   String qphotos,photos,pid,duration,calories,favcount,android_id;
    /**
     * A null adapter means no page has been shown yet. The field outlives the view, so a fragment
     * brought back from the back stack reuses allItems instead of downloading again.
     */
    RecyclerViewAdapterGrids adapter = null;
    Snackbar refreshsnackbar;
    LinearLayout progressbacklin;
    ProgressBar loadprogress,loadprogress1;
    RecyclerView list;
    View rootView;
    private GridLayoutManager lLayout;
    /**
     * Task for the first page. It is replaced for each attempt because an AsyncTask instance can
     * be executed only once.
     */
    GetData obj = null;
    /**
     * Task for the current page from page two onward. Any running one is cancelled before a new
     * one starts, so only the newest request delivers its onPostExecute.
     */
    GetData2 obj2 = null;
    DatabaseHandler db;
    /**
     * Grows as pages are appended and is shared with the adapter, which is why
     * notifyDataSetChanged is enough to show a new page. It is cleared in onDestroy.
     */
    List<Object> allItems = new ArrayList();
    /**
     * pageno is 1 for the first request, whose URL carries no pageno parameter. It is raised
     * before each later request and lowered again if that request is cancelled from the error
     * dialog.
     */
    int pageno=1, totalItemCount,lastVisibleItem;
    /**
     * True while a later page is in flight or pending. It blocks the scroll listener from firing
     * another request, and only resultcode2 with a non-empty page or the dialog's cancel button
     * clear it.
     */
    boolean loading = false;
    /**
     * Number of items from the end at which the next page is requested.
     */
    int visibleThreshold = 4;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_searchrecycler,
                container, false);
        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


        // The span count comes from an integer resource, so screens with different qualifiers can
        // show different column counts.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("recommendation_grid", "recommend");
        mFirebaseAnalytics.logEvent("recommendation_grid",params);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.recommended_title));
        MainActivity activity = ((MainActivity) getActivity());
        activity.search.setVisibility(View.GONE);
        db = new DatabaseHandler(getActivity());
        // The device's ANDROID_ID is sent as the userid parameter, so recommendations and cache
        // keys are per device.
        android_id = Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        // Premium users (premiumuser != 0) get no ad request, and the ad view stays GONE.
        // Otherwise the ad view is shown only after onAdLoaded, so a failed load leaves no empty
        // space.
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Integer premiumuser = pref.getInt("premiumuser", 0);
        if(premiumuser==0) {
            Integer termsaccept = pref.getInt("termsaccept", 0);
            AdRequest adRequest;
            // When termsaccept equals 2, the request carries the "npa" network extra set to "1"
            // for the AdMob adapter. Any other value gives a plain request.
            if (termsaccept != 2) {
                adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {

                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });

            }
            else {

                Bundle extras = new Bundle();
                extras.putString("npa", "1");

                adRequest = new AdRequest.Builder()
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

        progressbacklin = (LinearLayout)rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        // A first visit starts the download. On a return, the view is new but the fields survive,
        // so the grid is rebuilt from allItems and its scroll listener is attached again.
        if(adapter == null)
             loadingPopup();
        else {

            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // Example: with 20 items and item 16 the last visible one, 20 <= 16 + 4, so
                    // the next page is requested.
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        pageno=pageno +1;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);




                        // The old task is cancelled so that its onPostExecute cannot run after the
                        // new request has changed pageno.
                        if(obj2!=null)
                        {
                            obj2.cancel(true);
                        }
                        obj2 = new GetData2();
                        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = pref.getString("lang", "");
                        String region = pref.getString("region", "");
                        // The URL is built again here with the new pageno. It must match the
                        // string that GetData2 and resultcode2 rebuild, because it is the cache
                        // key.
                        String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;

                        loading = true;
                        // A cached copy of this page is appended and shown at once. The network
                        // task still runs, and its result only refreshes the cache, because
                        // GetData2 does not parse again when a cached entry exists.
                        int count = db.getResponseCount(urls);
                        if(count>0)
                        {
                            String data = db.getResponse(urls);
                            asyncprocess(data);
                            resultcode2();

                        }
                        obj2.execute(urls);
                    }


                }
            });
        }



    }
    /**
     * Starts the first-page load. The URL has no pageno parameter, so the first page is cached
     * under a different key from the later pages.
     */
    private void loadingPopup() {

        obj = new GetData();
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        String region = pref.getString("region", "");
        String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region;
        // Show the cached response first, then fetch a fresh one
        int count = db.getResponseCount(urls);
        if(count>0)
        {
            String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();

        }
        // The download always runs, even when the cached copy was shown. GetData then decides
        // whether to show the result or only store it.
        obj.execute(urls);



    }

    /**
     * Parses a response of the form {"data":[...]} and appends one ItemObject per element read to
     * allItems. Each element field is cast to String, so a missing key or a non-string value
     * throws. All errors are swallowed, and items appended before the error stay in the list. The
     * scratch fields are reset first, so a parse failure on the first element leaves photos empty,
     * which the callers treat as no result.
     */
    public void asyncprocess(String data){
        try {

            JSONObject juser = new JSONObject(data);
            JSONArray albumdata = (JSONArray) juser.get("data");
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int j = 0; j < albumdata.length()-1; j++) {

                JSONObject sobj = (JSONObject) albumdata.get(j);
                photos = (String) sobj.get("source");
                // Rewrites the size tokens in the image URL, for example "w_266" becomes "w_400"
                // and "height=182" becomes "height=300". Sources without these tokens pass through
                // unchanged.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) sobj.get("qsource");
                pid = (String) sobj.get("id");
                duration = (String) sobj.get("duration");
                calories = (String) sobj.get("calories");
                favcount = (String) sobj.get("favcount");

                // Constructor order is id, qsource, calories, duration, favcount, source, which
                // differs from the order of the reads above.
                allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));

            }
        }
        catch (Exception e) {


        }
    }

    /**
     * Shows the first page. It runs after asyncprocess, either from a cached copy or from GetData.
     * An empty result only shows a snackbar. Otherwise a new adapter and scroll listener are
     * installed, so each call adds another listener to the list.
     */
    public void resultcode(){
        try
        {
            loadprogress1.setVisibility(View.GONE);
            // photos holds the last parsed source, so an empty string means that asyncprocess
            // added nothing or failed before its first item.
            if(photos.length()==0) {

                Snackbar.make(rootView,getActivity().getString(R.string.no_result),Snackbar.LENGTH_LONG).show();

            }else{

                adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                list.setAdapter(adapter);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {

                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);


                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno=pageno +1;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);


                            if(obj2!=null)
                            {
                                obj2.cancel(true);
                            }
                            obj2 = new GetData2();
                            SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = pref.getString("lang", "");
                            String region = pref.getString("region", "");
                            String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;

                            loading = true;
                            int count = db.getResponseCount(urls);
                            if(count>0)
                            {
                                String data = db.getResponse(urls);
                                asyncprocess(data);
                                resultcode2();

                            }
                            obj2.execute(urls);
                        }


                    }
                });
            }
        } catch (Exception ex) {
            // If showing the page throws, the cached first-page response is deleted, so the next
            // visit downloads again instead of replaying the same data.
            SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = pref.getString("lang", "");
            String region = pref.getString("region", "");
            String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region;
            int count = db.getResponseCount(urls);
            if(count>0)
            {
                db.deleteResponse("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region);

            }
        }
    }

    /**
     * Refreshes the grid after asyncprocess has appended a later page. It hides all three
     * spinners.
     */
    public void resultcode2(){
        try
        {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // loading is cleared only when the page produced items. An empty or unparsable page
            // keeps it true, so the scroll listener stops requesting further pages.
            if(photos.length()!=0) {

                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception ex) {
           // On failure, the cached copy of the current page is dropped so that it is not
           // replayed.
           SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = pref.getString("lang", "");
            String region = pref.getString("region", "");

            String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;

            int count = db.getResponseCount(urls);
            if(count>0)
            {
                db.deleteResponse("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region);

            }

        }
    }

    @Override
    public void onStop() {


        // The "new content" snackbar is indefinite, so it must be dismissed here or it would stay
        // on screen after the fragment is gone.
        if (refreshsnackbar != null)
            refreshsnackbar.dismiss();
        super.onStop();
    }



    @Override
    public void onDestroy() {
        // The list is cleared before the tasks are cancelled. Cancelled AsyncTasks skip
        // onPostExecute, so no late page can be appended to it.
        allItems.clear();
        try {

            if(obj != null)
            {
                obj.cancel(true);
            }
            if(obj2 != null)
            {
                obj2.cancel(true);
            }
        } catch (Exception e) {

            Log.e(e.getClass().getName(), e.getMessage(), e);
        }


        loadprogress1.setVisibility(View.GONE);
        // Detaching the adapter only matters if one was set. onActivityCreated creates a new one
        // on return in any case.
        if(adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();

    }




    /**
     * Downloads a later page. Its onPostExecute handles three cases: no response, a response when
     * a cached copy was already shown, and a first-time response.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {


        /**
         * Reads the whole HTTP body line by line into one string and returns null on any failure.
         * HttpURLConnection throws an IOException from getInputStream for error status codes, so
         * an HTTP error also yields null. Line breaks are dropped, which does not affect JSON
         * parsing.
         */
        @Override
        protected String doInBackground(String... params) {

            BufferedReader inputStream = null;

            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri
                        .openConnection();

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                inputStream = new BufferedReader(new InputStreamReader(in));

                StringBuffer buffer = new StringBuffer("");
                String readLine = null;

                while ((readLine = inputStream.readLine()) != null) {
                    buffer.append(readLine);
                }
                inputStream.close();

                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // The reader may already be closed on the success path. Closing it again does
                // nothing, and any error from close is ignored.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception squish) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {
                // Null means the download failed. The spinners are hidden first, so a retry or a
                // cancel starts from a clean state.
                if(result == null)
                {

                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;


                    // An error dialog is shown only when this page is not cached. If it is cached,
                    // it was already shown by the scroll listener, so the failure stays silent.
                    int count = db.getResponseCount(urls);
                    if(count==0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid",params);
                        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        // Retry executes a new task for the same pageno, because
                                        // the failed page was never counted as loaded.
                                        obj2 = new GetData2();
                                        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = pref.getString("lang", "");
                                        String region = pref.getString("region", "");
                                        String urls = "http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid=" + android_id + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;
                                        obj2.execute(urls);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        getActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Example: if page 3 failed, pageno goes back to 2 and
                                        // loading is cleared, so the next scroll requests page 3
                                        // again.
                                        pageno=pageno -1;
                                        loading = false;
                                    }
                                }).create();
                        conDialog.show();
                        // The two links in the offline layout pop the current back-stack entry and
                        // open another fragment. The dialog cannot be cancelled, so it is
                        // dismissed here explicitly.
                        tfavorites.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = null;
                                fragment = new FindPeopleFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {

                                    conDialog.dismiss();
                                } catch (Exception ex) {

                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }

                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = null;
                                fragment = new ShoppinglistFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {

                                    conDialog.dismiss();
                                } catch (Exception ex) {

                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }

                            }
                        });

                    }

                }
                else {
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region;

                    int count = db.getResponseCount(urls);
                    // With a cached copy, the page was already shown from the cache, so the fresh
                    // result is not parsed again. It only replaces the stored entry. Without one,
                    // it is parsed and shown now.
                    if(count>0)
                    {
                        db.deleteResponse("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&pageno="+Integer.toString(pageno)+"&lang="+lang+"&region="+region);

                    }
                    else {
                        if(count==0) {
                            asyncprocess(result);
                            resultcode2();
                        }

                    }
                    // Runs in both branches, so after any successful download the cache holds
                    // exactly the latest response for this URL.
                    db.addoffline( new Contact(urls,result));
                }


               } catch (Exception e) {
                // Any exception while handling the result shows a toast, logs an analytics event
                // and opens an email chooser. The body includes the exception, the line of its
                // first stack frame, the class name and the raw response. The feedback address
                // comes from getFeedbackEmailAddress.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception","exception");
                mFirebaseAnalytics.logEvent("exception_page",params);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n"+"Exception : "+ e.toString()+"\n"+"Line no : "+e.getStackTrace()[0].getLineNumber()+"\n"+"Classname : "+this.getClass().getName().toString()+"\n"+"\n\n"+"Response Data : "+result+"\n\n"+"Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }

        }


    }

    /**
     * Downloads the first page. Its flow matches GetData2, except that a new response is compared
     * with the cached copy that was shown.
     */
    public class GetData extends AsyncTask<String, Void, String> {


        /**
         * Same download logic as GetData2.doInBackground. It returns the body as one string, or
         * null on any failure.
         */
        @Override
        protected String doInBackground(String... params) {

            BufferedReader inputStream = null;

            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri
                        .openConnection();

                InputStream in = new BufferedInputStream(
                        urlConnection.getInputStream());
                inputStream = new BufferedReader(new InputStreamReader(in));

                StringBuffer buffer = new StringBuffer("");
                String readLine = null;

                while ((readLine = inputStream.readLine()) != null) {
                    buffer.append(readLine);
                }
                inputStream.close();

                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception squish) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            try {

                // Only the full-screen spinner is hidden here, because the first page never shows
                // the smaller paging spinners.
                if(result == null)
                {

                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");

                    String urls="http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region;

                    // The dialog appears only when nothing was cached. With a cached copy, the
                    // user already sees the cached grid.
                    int count = db.getResponseCount(urls);
                    if(count==0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_recommendation",params);
                        View textEntryView = LayoutInflater.from( getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    // Retry shows the full-screen spinner again and runs a new
                                    // GetData with the same URL.
                                    public void onClick(DialogInterface ddialog, int which) {
                                        obj = new GetData();
                                        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = pref.getString("lang", "");
                                        String region = pref.getString("region", "");

                                        String urls = "http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid=" + android_id + "&lang=" + lang + "&region=" + region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(urls);

                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit finishes the whole activity here, while the
                                        // later-page dialog only goes back.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel leaves this fragment, because on the first page
                                        // there is no content to keep.
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = null;
                                fragment = new FindPeopleFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {

                                    conDialog.dismiss();
                                } catch (Exception ex) {

                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }

                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = null;
                                fragment = new ShoppinglistFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                        R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {

                                    conDialog.dismiss();
                                } catch (Exception ex) {

                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }

                            }
                        });
                    }

                }
                else {
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region);
                    if(count>0)
                    {
                        String data=db.getResponse("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region);
                        // The cached copy is already on screen. If the fresh response differs, the
                        // user gets an indefinite snackbar instead of a silent reload.
                        if(!(data.equals(result)))
                        {
                            refreshsnackbar = Snackbar
                                    .make(rootView, getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Refresh replaces this fragment with a new
                                            // GridRecommendation. Its adapter is null, so it goes
                                            // through loadingPopup and shows the cache entry that
                                            // was just updated.
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment = null;
                                            fragment = new GridRecommendation();
                                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                                                    R.anim.enter_from_left, R.anim.exit_to_right);
                                            transaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        // The old entry is deleted and the fresh result is stored below. A later
                        // visit therefore shows the newest data first, even if the user ignored
                        // the snackbar.
                        db.deleteResponse("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region);

                    }
                    else {
                        // The first visit with no cache parses and shows the fresh result straight
                        // away.
                        if(count==0) {
                            asyncprocess(result);
                            resultcode();
                        }
                    }

                    // Stores the response under the first-page key, whichever branch ran above.
                    db.addoffline( new Contact("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region,result));

                }


            } catch (Exception e) {
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception","exception");
                mFirebaseAnalytics.logEvent("exception_page",params);
                // On error, the stored first-page response is removed, so a bad payload is not
                // replayed from the cache on the next visit.
                SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = pref.getString("lang", "");
                String region = pref.getString("region", "");
                int count = db.getResponseCount("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region);
                if(count>0)
                {
                    db.deleteResponse("http://203.0.113.10/~recipes/videoapi/recommendgrid2.php?userid="+android_id+"&lang="+lang+"&region="+region);
                }
            }

        }


    }
    /**
     * Returns a single-address array in the form expected by Intent.EXTRA_EMAIL.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[] {"feedback@recipes.example"};
    }
}
