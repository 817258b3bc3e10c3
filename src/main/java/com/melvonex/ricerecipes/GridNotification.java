/*
 * Shows the server's notification recipe list as a paged grid and keeps a copy of each page in the
 * local response store, so a page can be drawn from the cache before the network answers.
 * onActivityCreated sets up the grid and the banner ad, then loadingPopup draws any cached first
 * page and starts GetData for a fresh copy. GetData's result is parsed by asyncprocess and shown
 * by resultcode, which also attaches the scroll listener. Scrolling near the end raises pageno and
 * starts GetData2, whose pages are parsed by asyncprocess and shown by resultcode2. The loading
 * flag stops a second page fetch while one is pending, and every cache key is the full request URL
 * built from the stored lang and region.
 */
package com.melvonex.ricerecipes;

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
import android.widget.Button;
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
 * The fragment owns two background tasks, the item list and the cache handle; all UI updates
 * happen in onPostExecute or in scroll callbacks, which run on the main thread.
 */
public class GridNotification extends Fragment {
    /**
     * Holds every parsed ItemObject across all pages; the adapter is built on this same list, so
     * appending here and calling notifyDataSetChanged is enough to show new pages.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Stays null until the first page has been drawn, which is how onActivityCreated tells a fresh
     * start from a view rebuilt after the fragment already had data.
     */
    RecyclerViewAdapterGrids adapter = null;
    private GridLayoutManager lLayout;
    RecyclerView list;
    /**
     * Page counter for the scroll loader; the first page URL carries no page parameter, so the
     * first scroll request asks for page=2.
     */
    int pageno=1;
    /**
     * Hold the fields of the last item parsed by asyncprocess; resultcode and resultcode2 test
     * photos for emptiness to decide whether the last parse yielded anything.
     */
    String photos,qphotos,pid,duration,calories,favcount;
    ProgressBar loadprogress,loadprogress1;
    View rootView;
    DatabaseHandler db;
    Snackbar refreshsnackbar;
    private static Typeface typeFace=null;
    Button btnLoadMore ;
    LinearLayout progressbacklin;
    /**
     * Task for the first page; kept so onDestroy can cancel it.
     */
    GetData obj = null;
    /**
     * Task for the current extra page; only one is kept, and starting a new one cancels the one
     * before.
     */
    GetData2 obj2 = null;
    /**
     * True from the moment a page request starts until resultcode2 sees a non-empty page, and the
     * scroll listeners request nothing while it is set.
     */
    boolean loading = false;
    /**
     * visibleThreshold is how many items before the end a scroll must reach to trigger the next
     * page.
     */
    int lastVisibleItem, totalItemCount,visibleThreshold = 4;
    private FirebaseAnalytics mFirebaseAnalytics;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is kept in rootView because onActivityCreated and the task callbacks look up
        // widgets and anchor the snackbar through it.
        rootView  = inflater.inflate(R.layout.fragment_searchrecycler,container, false);
        return rootView;
    }
    /**
     * Runs after the host activity exists, which the MainActivity casts, preferences and the
     * DatabaseHandler all need.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The column count comes from an integer resource, so it can differ by screen size without
        // code changes.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));

        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        // Logs one analytics event each time this screen is set up.
        Bundle params = new Bundle();
        params.putString("notification_grid", "notification");
        mFirebaseAnalytics.logEvent("notification_grid", params);

        // The handler is the response cache used by every load path here, keyed by request URL.
        db=new DatabaseHandler(getActivity());

        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1=(ProgressBar)rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // Only the large spinner stays visible at first; the bottom bar and its small spinner are
        // shown only while an extra page loads.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity) getActivity()).result.setSelection(1L,false);
        ((MainActivity) getActivity()).search.setVisibility(View.GONE);


        typeFace= ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        // The ad view starts hidden and is shown only from onAdLoaded, so a failed load leaves no
        // empty space.
        final AdView adView=(AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);
        // Preference file "pref" is also where lang and region for every request URL are read
        // from.
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        Integer premiumuser = prefs.getInt("premiumuser", 0);
        // Ads are requested only when premiumuser is 0, its default; any other value skips the ad
        // entirely.
        if (premiumuser == 0) {
            Integer termsaccept = prefs.getInt("termsaccept", 0);

            // Any termsaccept value except 2 gets a plain request; value 2 takes the branch below,
            // which adds a network extras bundle.
            if (termsaccept != 2) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {

                    public void onAdLoaded()
                    {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // The request for termsaccept 2 carries an extras bundle for the AdMob adapter
                // with "npa" set to "1"; the rest of the flow is the same as the plain branch.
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

        // On a first visit there is no adapter, so loading starts from scratch; otherwise the view
        // was rebuilt and the items already in allItems are reattached without a new fetch.
        if(adapter==null) {
            loadingPopup();
            }
        else
        {
            // Same scroll logic as in resultcode, added here because a rebuilt view has a new
            // RecyclerView that carries no listener.
            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
            list.setAdapter(adapter);

            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible at position 16, 20 <= 16 + 4
                    // holds, so the next page is requested; at position 15 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        // pageno rises before the request, so the URL, the cache key and the
                        // failure handling in GetData2 all refer to the new page.
                        pageno = pageno + 1 ;

                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // A cancelled AsyncTask does not reach onPostExecute, so the older page
                        // fetch leaves the list and cache untouched.
                        if (obj2 != null) {
                            obj2.cancel(true);
                        }
                        obj2 = new GetData2();
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                        String lang=prefs.getString("lang","");
                        String region=prefs.getString("region","");
                        // This exact string is both the request URL and the cache key; it must
                        // match the strings built in GetData2 and resultcode2, or lookups and
                        // deletes miss.
                        final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page=" + String.valueOf(pageno);
                        // Set before the cache check, so a cached page that resultcode2 accepts
                        // clears it again at once.
                        loading=true;
                        // A cached copy of this page is drawn at once; the network fetch below
                        // still runs and only refreshes the stored copy.
                        int count = db.getResponseCount(urls);
                        if (count > 0) {
                            String data;
                            data = db.getResponse(urls);

                            asyncprocess(data);
                            resultcode2();
                        }

                        // Starting the background thread to fetch the next page
                        obj2.execute(urls);
                    }
                }
            });

        }
    }

    /**
     * Draws the first page from the cache when one is stored, then always starts GetData;
     * GetData.onPostExecute decides whether the fresh result is drawn or only saved.
     */
    private void loadingPopup()
    {
        obj=new GetData();

        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        String lang=prefs.getString("lang","");
        String region=prefs.getString("region","");
        // First-page key without a page parameter; the same string is rebuilt in resultcode and
        // GetData, so they must stay identical.
        final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region;
        int count = db.getResponseCount(urls);
        if (count > 0) {
            String data;
            data = db.getResponse(urls);

            asyncprocess(data);
            resultcode();
        }

        // Starting the background thread to fetch the first page
        obj.execute(urls);
    }

    /**
     * Expects an object whose "data" array holds objects with string fields source, qsource, id,
     * duration, calories and favcount, and appends one ItemObject per element to allItems.
     */
    public void asyncprocess(String data)
    {
        try
        {
            // Any parse or cast failure is swallowed by the catch below, leaving the items
            // appended so far and the fields as last set.
            JSONObject jsonobj=new JSONObject(data);

            JSONArray albumdata=(JSONArray)jsonobj.get("data");

            // Reset first so that if no element is parsed, photos stays empty and resultcode shows
            // the no-match message.
            photos = qphotos = pid = duration = calories = favcount = "";

            for(int j=0;j<(albumdata.length()-1);j++)
            {
                JSONObject sobj=(JSONObject)albumdata.get(j);
                photos=(String)sobj.get("source");
                // Rewrites size markers in the image URL so a larger image is fetched, for example
                // a segment w_266 becomes w_400 and height=182 becomes height=300.
                photos = photos.replaceAll("width=266","width=400");
                photos = photos.replaceAll("height=182","height=300");
                photos = photos.replaceAll("w_266","w_400");
                photos = photos.replaceAll("h_182","h_300");
                qphotos=(String)sobj.get("qsource");
                pid=(String)sobj.get("id");
                duration=(String)sobj.get("duration");
                calories=(String)sobj.get("calories");
                favcount=(String)sobj.get("favcount");

                // Order of arguments here is the order the ItemObject constructor takes, not the
                // order the fields were read.
                allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));

            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Finishes the first page: hides the large spinner, then either reports no results or attaches
     * the adapter and the scroll listener.
     */
    public void resultcode()
    {
        try {
            loadprogress1.setVisibility(View.GONE);

            // An empty photos means asyncprocess parsed no item, so the user gets a toast and no
            // adapter or listener is attached.
            if(photos.equals(""))
                Toast.makeText(getActivity(),getActivity().getString(R.string.no_matching_recipe),Toast.LENGTH_LONG).show();

            else
            {
                // The adapter wraps allItems itself, so later pages only need notifyDataSetChanged
                // in resultcode2.
                adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                list.setAdapter(adapter);

                // Identical to the listener in onActivityCreated; both must change together, since
                // either may be the one installed.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        // The loading guard keeps repeated scroll callbacks from starting several
                        // requests for successive pages.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                            pageno = pageno + 1 ;

                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            // Cancels any earlier page fetch still running, so at most one
                            // GetData2 is live.
                            if (obj2 != null) {
                                obj2.cancel(true);
                            }
                            obj2 = new GetData2();
                            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                            String lang=prefs.getString("lang","");
                            String region=prefs.getString("region","");
                            final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page=" + String.valueOf(pageno);
                            // Marked before the cache check; resultcode2 clears it again if the
                            // cached page has items.
                            loading=true;
                            int count = db.getResponseCount(urls);
                            if (count > 0) {
                                String data;
                                data = db.getResponse(urls);

                                asyncprocess(data);
                                resultcode2();
                            }

                            // Starting the background thread to fetch the next page
                            obj2.execute(urls);
                        }
                    }
                });
            }

        } catch (Exception e) {
            // A failure while drawing removes the cached first page, so the next visit does not
            // draw the same response again.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
            String lang=prefs.getString("lang","");
            String region=prefs.getString("region","");
            int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);

            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);
            }
        }
    }


    /**
     * Finishes an extra page by hiding all three spinners and refreshing the grid from allItems.
     */
    public void resultcode2()
    {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // Only a non-empty page clears loading; an empty page leaves it set, so scrolling asks
            // for no further pages.
            if (photos.length() != 0) {
                adapter.notifyDataSetChanged();
                loading=false;
            }


        } catch (Exception e) {
            // A failure here deletes the cached copy of the current pageno, which is the page just
            // requested.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
            String lang=prefs.getString("lang","");
            String region=prefs.getString("region","");
            int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page=" + String.valueOf(pageno));

            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page=" + String.valueOf(pageno));
            }

        }


    }


    /**
     * The snackbar is indefinite, so it is dismissed here or it would stay on screen after the
     * fragment leaves.
     */
    public void onStop()
    {

        if(refreshsnackbar!=null)
            refreshsnackbar.dismiss();
        super.onStop();
    }

    /**
     * Tears down in order: drops the items, cancels both tasks so their callbacks do not touch a
     * dead view, then detaches the adapter and restores the toolbar title.
     */
    public void onDestroy()
    {
        // Clearing the shared list also empties the adapter, which still holds the same list.
        allItems.clear();

        try
        {
            if (obj != null) {
                obj.cancel(true);
            }
            if(obj2!=null)
                obj2.cancel(true);
        }
        catch(Exception e)
        {
            Log.e(e.getClass().getName(), e.getMessage(), e);

        }

        loadprogress.setVisibility(View.GONE);

        // Only detaches when an adapter was set, meaning the first page had items.
        if(adapter!=null)
        list.setAdapter(null);



        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));


        super.onDestroy();
    }

    /**
     * Returns the one recipient used by the error email sent from GetData2.
     */
    private static String[] getFeedbackEmailAddress(){
        return new String[]{"support@mail.example"};
    }

    /**
     * Fetches the first page off the main thread, then reconciles the result with the cache on the
     * main thread.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        /**
         * Returns the whole body with line breaks removed, or null on any failure; null is the
         * signal onPostExecute treats as a connection error.
         */
        protected String doInBackground(String... urls) {
            BufferedReader input=null;

            try {

                String line=null;
                // Only the first URL passed to execute is used.
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                input = new BufferedReader(new InputStreamReader(in));
                // readLine strips line endings, so lines are joined directly; the JSON parse in
                // asyncprocess does not depend on them.
                StringBuffer sb = new StringBuffer("");
                while((line = input.readLine()) != null)
                {
                    sb.append(line);
                }
                input.close();
                return sb.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {

            }
            finally {
                // Closes the reader again on every exit path, including failures before the
                // return.
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try{
                // Without a result the outcome depends on the cache: if a copy was already drawn
                // nothing more happens; otherwise the offline dialog appears.
                if(result==null)
                {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang=prefs.getString("lang","");
                    String region=prefs.getString("region","");
                    // Checks the first-page key; a non-zero count means loadingPopup already drew
                    // cached content.
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);

                    // Only with neither network data nor a cached copy is the user asked what to
                    // do.
                    if(count==0)
                    {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_notification", params);
                        LayoutInflater inflater = LayoutInflater.from(getActivity());

                        View textEntryView = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites= (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist= (TextView) textEntryView.findViewById(R.id.item10);

                        // The dialog cannot be dismissed by tapping outside, so the user must
                        // choose retry, exit or cancel, or one of the two links in its custom
                        // view.
                        final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int whichButton) {

                                                // A finished AsyncTask cannot run again, so retry
                                                // builds a new GetData and shows the large spinner
                                                // for it.
                                                obj = new GetData();
                                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                                String lang=prefs.getString("lang","");
                                                String region=prefs.getString("region","");
                                                final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region;
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                obj.execute(urls);

                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int whichButton) {
                                                // Exit closes the whole activity, while the neutral
                                                // cancel below only goes back.
                                                getActivity().finish();
                                            }

                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int whichButton) {
                                                // Cancel leaves this screen by acting as a back
                                                // press.
                                                getActivity().onBackPressed();
                                            }
                                        })
                                .create();
                        conDialog.show();
                        // The two text links in the dialog's view open other screens: this one
                        // pops this screen and swaps in FindPeopleFragment under tag "favorites",
                        // then closes the dialog.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container,fragment,"favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container,fragment,"shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                    }
                }
                else
                {
                    // With a fresh result in hand, a cached copy decides between only saving it
                    // and drawing it now.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang=prefs.getString("lang","");
                    String region=prefs.getString("region","");
                    // Example: second visit, cache present, count is 1, so the fresh body is
                    // compared to it and not drawn.
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);
                    if (count > 0) {
                        String offlinedata = db.getResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);
                        // A different body means the screen shows stale content; the user is
                        // offered a refresh rather than having the grid change under them.
                        if (!offlinedata.equals(result)) {
                            // Indefinite, so it stays until the user acts or onStop dismisses it.
                            refreshsnackbar = Snackbar.make(rootView, getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Refresh replaces this screen with a new
                                            // GridNotification, which starts with a null adapter
                                            // and draws the newly cached body.
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment = new GridNotification();
                                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                            ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            ft.replace(R.id.frame_container, fragment, "notification").addToBackStack("notification").commit();
                                        }
                                    });

                            refreshsnackbar.show();
                        }

                        // The old copy is deleted so that the addoffline call below leaves exactly
                        // the fresh body under this key.
                        db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);
                    }
                    else if(count==0)
                    {
                        // First visit with no cache: the fresh body is parsed and drawn here.
                        asyncprocess(result);
                        resultcode();

                    }

                    // Runs in both branches, so the cache always ends holding the latest server
                    // response for the first page.
                    db.addoffline(new Contact("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region, result));


                }
            }
            catch (Exception e) {
                // Any failure while handling the result shows a toast, logs an analytics event and
                // drops the cached first page, so a bad response is not drawn next time.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                // drop the cached response that could not be handled
                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                String lang=prefs.getString("lang","");
                String region=prefs.getString("region","");
                if (db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region) > 0) {
                    db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region);
                }
            }

        }
    }

    /**
     * Fetches one extra page; its pageno is read at completion time, so the cache key names the
     * page the scroll listener last requested.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        /**
         * Same read as in GetData: the joined body, or null on any failure.
         */
        protected String doInBackground(String... urls) {
            BufferedReader input=null;

            try {

                String line=null;
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                input = new BufferedReader(new InputStreamReader(in));
                StringBuffer sb = new StringBuffer("");
                while((line = input.readLine()) != null)
                {
                    sb.append(line);
                }
                input.close();
                return sb.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e)
            {

            }
            finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ex) {
                    }
                }
            }
            return null;
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // A null result hides the spinners; the dialog appears only when this page was not
                // already drawn from the cache.
                if(result==null)
                {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang=prefs.getString("lang","");
                    String region=prefs.getString("region","");
                    // Uses the current pageno, which the scroll listener raised before starting
                    // this task.
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page="+String.valueOf(pageno));

                    // With no cached copy the page is missing, so the user chooses between
                    // retrying, leaving or cancelling.
                    if(count==0)
                    {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);
                        LayoutInflater inflater = LayoutInflater.from(getActivity());

                        View textEntryView = inflater.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites= (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist= (TextView) textEntryView.findViewById(R.id.item10);

                        final AlertDialog conDialog=new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            // Retry fetches the same pageno again with a new task
                                            // and keeps loading set so scrolling waits.
                                            public void onClick(DialogInterface dialog,int whichButton) {

                                                progressbacklin.setVisibility(View.VISIBLE);
                                                loadprogress.setVisibility(View.VISIBLE);
                                                obj2 = new GetData2();
                                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                                String lang=prefs.getString("lang","");
                                                String region=prefs.getString("region","");
                                                final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page="+String.valueOf(pageno);
                                                obj2.execute(urls);
                                                // Set after execute, which is safe because
                                                // onPostExecute cannot run before this click handler
                                                // returns on the same thread.
                                                loading=true;
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,int whichButton) {
                                                getActivity().onBackPressed();
                                            }

                                        })

                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            // Cancel undoes the increment and clears loading, so
                                            // the next scroll near the end requests this same page
                                            // again.
                                            public void onClick(DialogInterface dialog,int whichButton) {
                                                // Example: failed page 3 sets pageno back to 2, and
                                                // the next trigger raises it to 3 again.
                                                pageno = pageno - 1;
                                                loading=false;
                                            }
                                        })
                                .create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container,fragment,"favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                }
                                catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                ft.replace(R.id.frame_container,fragment,"shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                }
                                catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                    }
                }
                else
                {
                    // A fresh page either only refreshes the cache, when this page was drawn from
                    // it, or is drawn now.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang=prefs.getString("lang","");
                    String region=prefs.getString("region","");
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page="+String.valueOf(pageno));

                    // The cached copy was already drawn by the scroll listener, so the new body is
                    // only stored, never drawn.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page="+String.valueOf(pageno));
                    }
                    else if(count==0)
                    {
                        // An uncached page is parsed and appended, and resultcode2 refreshes the
                        // grid and clears loading.
                        asyncprocess(result);
                        resultcode2();

                    }

                    // Stores the fresh body under the page's key in both branches.
                    db.addoffline(new Contact("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/notification.php?lang="+lang+"&region="+region+"&page="+String.valueOf(pageno), result));


                }
            }
            catch (Exception e) {
                // A failure here also offers to send the error details by email after the toast
                // and analytics event.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                //notify admin from here.
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                // The intent is started from the activity with a new-task flag and addressed to
                // the single address from getFeedbackEmailAddress.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The body carries the exception text, the line number of its top stack frame,
                // this task's class name and the full response, followed by a note asking the user
                // to keep it.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() +"\nLine no : "+e.getStackTrace()[0].getLineNumber()+"\nClassname : "+this.getClass().getName().toString()+"\n\nResponse Data : "+result+"\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }

        }
    }
}
