/*
 * Shows a category's recipes as a paged grid: loadingPopup fetches the first page through GetData,
 * and a scroll listener fetches each later page through GetData2 once the last visible cell comes
 * within four positions of the end. Every request URL is also the key of a response cached by
 * DatabaseHandler. A cached copy is shown at once, and the network reply then either replaces that
 * copy without redisplay or, when nothing was cached, is parsed by asyncprocess and shown by
 * resultcode or resultcode2. allItems, pageno, loading and photos are shared by these steps.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * Needs a "category" string argument and a MainActivity host, whose action bar, search view and
 * result selector it adjusts; Bundle.getString returns null for a missing key, and the replace
 * calls on category would then throw.
 */
public class GridFridgeFragment extends Fragment {

    RecyclerView list;
    private GridLayoutManager lLayout;
    RecyclerViewAdapterGrids adapter = null;
    /**
     * asyncprocess appends each page's entries here, and every adapter is constructed with this
     * same list; it is emptied only in onDestroy, so it outlives a recreated view.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Hold the fields of the entry being parsed; after asyncprocess, photos is the image source of
     * the last added entry, or empty when the page added none, and resultcode and resultcode2 read
     * it as that page's success flag. It is null before any parse.
     */
    String photos,qphotos,pid,duration,calories,favcount;
    ProgressBar loadprogress,loadprogress1;
    LinearLayout progressbacklin;
    /**
     * Page of the latest request; the first-page URL carries no page parameter, so the first
     * scroll-triggered request raises this to 2 and sends page=2.
     */
    int pageno=1;
    DatabaseHandler db;
    private FirebaseAnalytics mFirebaseAnalytics;
    int lastVisibleItem, totalItemCount;
    /**
     * Kept so onDestroy can cancel both, and so the scroll listener can cancel a page fetch still
     * running before it starts the next.
     */
    GetData getDataTask=null;
    GetData2 getData2Task=null;
    /**
     * True from the start of a next-page request until resultcode2 sees a page with entries, or
     * the error dialog's cancel button clears it; while it is true the scroll listener requests
     * nothing.
     */
    boolean loading=false;
    /**
     * Positions of slack that trigger the next page: with 20 items and last visible position 16,
     * 20 <= 16 + 4 holds and a request starts; at position 15 it does not.
     */
    int visibleThreshold = 4;
    String category;
    View rootView;
    private static Typeface typeFace = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only inflates; views are looked up from rootView in onActivityCreated, which relies on
        // this field being set first.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Grid layout to the recycler view
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        // The column count comes from an integer resource, so it can differ by screen
        // configuration.
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        // Read before the substitutions further down and before loadingPopup, which builds URLs
        // from the substituted value.
        category = getArguments().getString("category");

        // [START shared_app_measurement]
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // [END shared_app_measurement]
        //Logging firebase events
        Bundle params = new Bundle();
        params.putString("store_grid", "store_grid");
        // Logged on each onActivityCreated, so again whenever the view is recreated.
        mFirebaseAnalytics.logEvent("kitchenstore_grid", params);

        // Cache of server responses keyed by request URL; getResponseCount, getResponse,
        // deleteResponse and addoffline below all need the exact same URL string to match.
        db=new DatabaseHandler(getActivity());

        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // Hides the bottom page-loading views until a next-page request; loadprogress1, the
        // first-load indicator, is not touched here and is hidden once a first result is handled.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.kitchen_store));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).search.setVisibility(View.GONE);

        ((MainActivity) getActivity()).result.setSelection(1, false);

        // category is pasted unescaped into every request URL and cache key, so these
        // substitutions must run before loadingPopup; a value such as "stir fry" is sent as
        // stir%20fry.
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        //Ad-mob user consent if not premium user
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // Hidden until onAdLoaded fires, so a failed or skipped ad takes no space; users whose
        // premiumuser preference is not 0 never request one.
        adView.setVisibility(View.GONE);

        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Integer premiumuser=prefs.getInt("premiumuser",0);
        if(premiumuser==0) {
            Integer termsaccept = prefs.getInt("termsaccept", 0);
            // A termsaccept other than 2 gets a default request; 2 adds the AdMob npa=1 network
            // extra, which asks for non-personalized ads.
            if(termsaccept!=2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
            else if(termsaccept==2){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        // A null adapter means this instance has shown nothing yet, so the first page is fetched;
        // otherwise the instance survived with its view recreated, and the grid is rebuilt from
        // allItems with no request.
        if (adapter == null) {
            loadingPopup();
        }
        else {
            loadprogress1.setVisibility(View.GONE);

            adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
            list.setAdapter(adapter);
            // Same next-page logic as the listener attached in resultcode; the two copies must be
            // changed together.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();

                    // The loading check keeps repeated scroll events from starting overlapping
                    // requests for successive pages.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached, load the next page

                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);

                        // cancel(true) on an AsyncTask keeps its onPostExecute from running, so a
                        // superseded page fetch cannot append or display anything.
                        if(getData2Task!=null){
                            getData2Task.cancel(true);
                        }
                        getData2Task =new GetData2();
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang=prefs.getString("lang","");
                        String region=prefs.getString("region","");

                        //check in offline for response to speed-up
                        final String urls = "http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region;
                        // Set before the cache check because resultcode2, run on a cache hit,
                        // clears it again when the cached page had entries.
                        loading = true;
                        int res=db.getResponseCount(urls);
                        // A cached copy of this page is appended and shown at once; the network
                        // fetch still runs and, finding the cached entry, only refreshes the
                        // stored copy without appending again.
                        if(res>0) {
                            String ress = db.getResponse(urls);
                            asyncprocess(ress);
                            resultcode2();
                        }
                        getData2Task.execute(urls);
                    }

                }
            });
        }
    }

    //Loads the first page, from the offline cache if present, then from the server
    private void loadingPopup() {

        // A new task is built for every load, since an AsyncTask instance can be executed only
        // once.
        getDataTask =new GetData();

        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang=prefs.getString("lang","");
        String region=prefs.getString("region","");
        //check in offline for response to speed-up
        final String urls = "http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang+"&region="+region;

        int res=db.getResponseCount(urls);
        // With a cached first page the grid appears before the network reply; GetData then finds
        // the cached entry, deletes it and stores the fresh reply for the next visit instead of
        // redisplaying.
        if(res>0) {
            String ress = db.getResponse(urls);
            asyncprocess(ress);
            resultcode();
        }

        getDataTask.execute(urls);
    }

    //Parses the response JSON and adds its entries to the grid items
    public void asyncprocess(String ress){

        try
        {
            // Expects an object whose "data" array holds entries with string fields source,
            // qsource, id, duration, calories and favcount; any parse or cast failure ends the
            // loop, keeping the entries already appended and leaving out the rest.
            JSONObject jObj = new JSONObject(ress);
            JSONArray albums = (JSONArray) jObj.get("data");

            // Reset on each call so photos ends empty when no entry is added; if the JSON fails to
            // parse this line is never reached, and photos keeps its earlier value, which is null
            // before the first parse.
            photos = "";qphotos="";pid="";duration="";calories="";favcount="";
            // Stops one short of the array length, so the final element of data is never added:
            // with four elements, indices 0 to 2 become items, and a one-element array yields
            // none.
            for (int j = 0; j < albums.length() - 1; j++) {
                final JSONObject sobj = (JSONObject) albums.get(j);
                photos = (String) sobj.get("source");
                // Rewrites size markers in the image URL, in both the key=value and the w_/h_
                // forms, from 266 by 182 to 400 by 300; replaceAll reads its first argument as a
                // regular expression, which these strings match literally.
                photos=photos.replaceAll("width=266","width=400");
                photos=photos.replaceAll("height=182","height=300");
                photos=photos.replaceAll("w_266","w_400");
                photos=photos.replaceAll("h_182","h_300");

                qphotos = (String) sobj.get("qsource");
                pid = (String) sobj.get("id");
                duration = (String) sobj.get("duration");
                calories = (String) sobj.get("calories");
                favcount = (String) sobj.get("favcount");

                // Argument order is id, qsource, calories, duration, favcount, then the rewritten
                // source, which differs from the order the fields are read above.
                allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));
            }

        }
        catch(Exception e){

        }
    }

    //Shows the first page in the grid and sets up loading of further pages on scroll
    public void resultcode(){

            try {
                // Empty photos means the first page added no entries, so only a snackbar is shown
                // and no adapter or scroll listener is attached; a null photos throws here and
                // lands in the catch below.
                if (photos.equals("")) {
                    loadprogress1.setVisibility(View.GONE);
                    Snackbar.make(rootView, getActivity().getString(R.string.no_matching_try_different), Snackbar.LENGTH_LONG)
                            .show();
                } else {

                    loadprogress1.setVisibility(View.GONE);

                    // resultcode2 calls notifyDataSetChanged on the adapter created here or in the
                    // recreated-view branch of onActivityCreated.
                    adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                    list.setAdapter(adapter);
                    // Each trigger raises pageno, cancels any running GetData2, shows a cached
                    // copy of the page at once, then fetches the page.
                    list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = lLayout.getItemCount();
                            lastVisibleItem = lLayout.findLastVisibleItemPosition();

                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached, load the next page

                                pageno++;
                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);

                                if (getData2Task != null) {
                                    getData2Task.cancel(true);
                                }
                                getData2Task = new GetData2();

                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                String lang = prefs.getString("lang", "");
                                String region=prefs.getString("region","");

                                //check in offline for response to speed-up
                                final String urls = "http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region;
                                loading = true;
                                int res = db.getResponseCount(urls);
                                if(res>0) {
                                    String ress = db.getResponse(urls);
                                    asyncprocess(ress);
                                    resultcode2();
                                }
                                getData2Task.execute(urls);
                            }
                        }
                    });
                }
            }catch (Exception e1){

                //deleting the offline response due to exception
                SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                // Rebuilds the first-page key exactly as loadingPopup does, without a page
                // parameter, so the cached copy that failed to display is removed and the next
                // visit goes to the network; the strings must stay identical for the lookup to
                // match.
                String lang = prefs.getString("lang", "");
                String region=prefs.getString("region","");

                int res1 = db.getResponseCount("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang+"&region="+region);
                if (res1>0){
                    db.deleteResponse("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang+"&region="+region);
                }
            }
    }

    //Refreshes the grid after a further page has been added
    public void resultcode2(){

        try {

            // The progress views are hidden whether or not the page had entries.
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // Only a page with entries refreshes the grid and reopens paging; an empty page keeps
            // loading true, so scrolling stops asking for more.
            if (photos.length() != 0) {
                adapter.notifyDataSetChanged();
                loading = false;
            }

        }catch(Exception e){
            //deleting the offline response due to exception
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang=prefs.getString("lang","");
            String region=prefs.getString("region","");

            // Uses the current pageno, matching the key under which the failing page was
            // requested.
            int res1=db.getResponseCount("http://203.0.113.10/~recipesapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&page="+String.valueOf(pageno)+"&region="+region);
            if(res1>0) {
                db.deleteResponse("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region);
            }
        }
    }

    @Override
    public void onDestroy(){

        // Items are cleared in onDestroy rather than when the view goes, so they stay available to
        // the recreated-view branch of onActivityCreated while the instance lives.
        allItems.clear();
        try
        {
            // Either task may be null if it was never started; cancelling keeps onPostExecute from
            // touching this fragment after it is destroyed.
            if(getDataTask !=null) {
                getDataTask.cancel(true);
            }

            if(getData2Task !=null) {
                getData2Task.cancel(true);
            }

        }catch (Exception e1){
            Log.e(e1.getClass().getName(), e1.getMessage(), e1);
        }

        loadprogress.setVisibility(View.GONE);
        if(adapter!=null){list.setAdapter(null);}
        super.onDestroy();

    }

    /**
     * Fetches one later page; the scroll listeners and the retry button execute it with the page
     * URL, and onPostExecute rebuilds that URL from the current pageno, so pageno must not change
     * between execute and result for the cache lookup to hit the same key.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;

            try {
                // Reads the whole body line by line and joins the lines without separators; any
                // failure, including an HTTP error status for which getInputStream throws, returns
                // null.
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();

                return buffer.toString();

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
            } finally {
                try {
                    if (reader != null) {reader.close();}
                } catch (Exception ex) {}
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                // Null means the fetch failed; the error dialog appears only when no cached copy
                // of this page exists, since a cached copy was already shown by the scroll
                // listener.
                if(result==null){
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);

                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang=prefs.getString("lang","");
                    String region=prefs.getString("region","");

                    final int result_counts=db.getResponseCount("http://203.0.113.10/~recipesapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj=" + category + "&lang="+lang+"&page="+String.valueOf(pageno)+"&region="+region);
                    if (result_counts==0){
                        // [START shared_app_measurement]
                        // Obtain the FirebaseAnalytics instance.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        // [END shared_app_measurement]
                        //Logging firebase events
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView tfavorites=(TextView) textEntryView.findViewById(R.id.item9);
                        final TextView tshoppinglist=(TextView) textEntryView.findViewById(R.id.item10);

                        // Not cancelable, so the user must choose retry, exit, cancel, or one of
                        // the two links in the custom view.
                        final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int whichButton) {
                                        // Retry re-requests the same pageno without incrementing
                                        // it, and sets loading so scrolling waits for the reply.
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);

                                        getData2Task =new GetData2();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang=prefs.getString("lang","");
                                        String region=prefs.getString("region","");

                                        final String urls = "http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region;
                                        getData2Task.execute(urls);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit here goes back through the activity rather than
                                        // finishing it, unlike the first-page dialog in GetData.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancel undoes the increment and reopens paging: a failed
                                        // page 3 leaves pageno at 2, so the next scroll near the
                                        // end asks for page 3 again.
                                        pageno--;
                                        loading = false;
                                    }
                                }).create();
                        conDialog.show();

                        // Each link pops the current back-stack entry, shows another fragment in
                        // frame_container under its own back-stack name, then closes the dialog; a
                        // failing dismiss is only logged.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //Call next fragment from here
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try
                                {
                                    conDialog.dismiss();

                                }catch (Exception e1){
                                    Log.e(e1.getClass().getName(), e1.getMessage(), e1);
                                }
                            }
                        });

                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //Call next fragment from here
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try
                                {
                                    conDialog.dismiss();

                                }catch (Exception e1){
                                    Log.e(e1.getClass().getName(), e1.getMessage(), e1);
                                }
                            }
                        });
                    }
                }
                else {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");

                    final int result_counts = db.getResponseCount("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    // A cached copy was already shown, so the fresh reply is not appended again
                    // and the old entry is deleted; with no cached copy the reply is parsed and
                    // displayed first. In both cases the reply is then stored under the page URL.
                    if (result_counts > 0) {
                        db.deleteResponse("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    } else if (result_counts == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }

                    //Saving the response in the DB for the offline access
                    db.addoffline(new Contact("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region, result));

                }

            } catch (Exception e) {

                // Any exception thrown above ends here: a toast, an analytics event, then an email
                // chooser prefilled with the exception, the line of its first stack frame, this
                // task's class name and the raw response.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                // [START shared_app_measurement]
                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                // [END shared_app_measurement]
                //Logging firebase events
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                //This is for sending the error mail to developer
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                // EXTRA_EMAIL takes a String array of recipients, which getFeedbackEmailAddress
                // supplies.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                String msgbody = "_________________" + "\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n";
                emailIntent.putExtra(Intent.EXTRA_TEXT, msgbody);
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }

    }

    /**
     * Wraps the single feedback recipient in an array, the form Intent.EXTRA_EMAIL expects.
     */
    private static String[] getFeedbackEmailAddress() {
        String emailAddress = "feedback@recipesapp.example";
        return new String[]{emailAddress};
    }

    /**
     * Fetches the first page, whose URL has no page parameter; loadingPopup and the retry button
     * execute it, and onPostExecute rebuilds the same first-page URL to consult the cache.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            BufferedReader reader = null;

            try {
                // Same reading as GetData2: lines joined without separators, and null on any
                // failure.
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream stream = new BufferedInputStream(con.getInputStream());
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();

                String line = "";
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();

                return buffer.toString();

            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
            }
            finally {
                try {
                    if (reader != null) {reader.close();}
                } catch (Exception ex) {}
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if(result==null){
                    // Only the first-load indicator is hidden, since the page-loading views are
                    // not shown during a first load.
                    loadprogress1.setVisibility(View.GONE);

                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang=prefs.getString("lang","");
                    String region=prefs.getString("region","");

                    final int result_counts=db.getResponseCount("http://203.0.113.10/~recipesapp/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/fridgeprocess2.php?obj="+category+"&lang="+lang+"&region="+region);
                    // The dialog appears only when no cached first page exists; a cached one was
                    // already displayed by loadingPopup.
                    if(result_counts==0){
                        // [START shared_app_measurement]
                        // Obtain the FirebaseAnalytics instance.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        // [END shared_app_measurement]
                        //Logging firebase events
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_fridgegrid", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        final TextView tfavorites=(TextView) textEntryView.findViewById(R.id.item9);
                        final TextView tshoppinglist=(TextView) textEntryView.findViewById(R.id.item10);

                        final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int whichButton) {

                                        getDataTask =new GetData();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang=prefs.getString("lang","");
                                        String region=prefs.getString("region","");

                                        final String urls = "http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang+"&region="+region;

                                        // Retry shows the first-load indicator again and refetches
                                        // from the network only, without checking the cache first.
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        getDataTask.execute(urls);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit finishes the whole activity and cancel only goes
                                        // back, whereas cancel in GetData2's dialog stays on this
                                        // screen.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();

                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //Call next fragment from here
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try
                                {
                                    conDialog.dismiss();

                                }catch (Exception e1){
                                    Log.e(e1.getClass().getName(), e1.getMessage(), e1);
                                }
                            }
                        });

                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                //Call next fragment from here
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try
                                {
                                    conDialog.dismiss();

                                }catch (Exception e1){
                                    Log.e(e1.getClass().getName(), e1.getMessage(), e1);
                                }
                            }
                        });
                    }
                }
                else {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");

                    final int result_counts = db.getResponseCount("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&region=" + region);
                    // As in GetData2, a cached first page was already shown, so its stored entry
                    // is dropped and replaced by this reply without redisplay; otherwise
                    // resultcode builds the grid and its scroll listener from the parsed reply.
                    if (result_counts > 0) {
                        db.deleteResponse("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&region=" + region);
                    } else if (result_counts == 0) {
                        asyncprocess(result);
                        resultcode();
                    }

                    //Saving the response in the DB for the offline access
                    db.addoffline(new Contact("http://203.0.113.10/~recipesapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/fridgeprocess2.php?obj=" + category + "&lang=" + lang + "&region=" + region, result));
                }

            } catch (Exception e) {

                // Same failure report as in GetData2, with this task's class name in the mail
                // body.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                // [START shared_app_measurement]
                // Obtain the FirebaseAnalytics instance.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                // [END shared_app_measurement]
                //Logging firebase events
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                //This is for sending the error mail to developer
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                String msgbody="_________________"+"\nException : "+e.toString()+"\nLine no : "+e.getStackTrace()[0].getLineNumber()+"\nClassname : "+this.getClass().getName().toString()+"\n\nResponse Data : "+result+"\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n";
                emailIntent.putExtra(Intent.EXTRA_TEXT,msgbody);
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }
}
