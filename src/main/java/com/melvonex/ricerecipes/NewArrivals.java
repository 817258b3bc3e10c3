/*
 * Shows a grid of newly added recipes, optionally limited to a tag passed in the fragment
 * arguments, and loads them from a local cache first. On start, loadingPopup builds a request URL
 * from the saved language, the tag and the saved region, and uses that whole URL as the key into
 * DatabaseHandler. If a response is stored under that key, asyncprocess parses it into allItems
 * and resultcode binds it at once, while GetData always fetches a fresh copy in the background.
 * GetData's onPostExecute then does one of three things: it renders the fresh response when
 * nothing was stored, offers a refresh snackbar when the fresh copy differs from the stored one,
 * or shows an offline dialog when the fetch failed and nothing was stored. After a successful
 * fetch it stores the fresh response under the same key. A banner ad is requested for users whose
 * premiumuser preference is 0.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
 * Fields are shared between the lifecycle callbacks and the GetData task. Once results are bound,
 * adapter stays non-null, so onActivityCreated can rebuild the grid from allItems instead of
 * fetching again when the view is recreated.
 */
public class NewArrivals extends Fragment {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Scratch values that asyncprocess overwrites for each JSON entry; after the loop they hold
     * only the last entry read.
     */
    String photos, pid, qphotos, calories, duration, favcount;
    RecyclerViewAdapterGrids adapter = null;
    ProgressBar loadprogress, loadprogress1;
    LinearLayout progressbacklin;
    RecyclerView list;
    View rootView;
    /**
     * Category used both in the request URL and in the cache key. It holds either the default
     * category string or the argument tag with spaces encoded as %20.
     */
    String tag = "";
    private GridLayoutManager lLayout;
    /**
     * Backing list for the grid; asyncprocess appends to it and onDestroy clears it.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Current fetch task. A new instance is created before each execute because an AsyncTask can
     * run only once.
     */
    GetData obj;

    /**
     * Kept in a field so onStop can dismiss it; it is shown with an indefinite duration and would
     * otherwise stay on screen.
     */
    Snackbar refreshsnackbar;
    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState1) {
        super.onActivityCreated(savedInstanceState1);
        // The span count comes from an integer resource, so the number of columns can vary with
        // resource qualifiers.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        // An analytics event is logged each time the fragment's activity is created, including
        // when the view is rebuilt from the back stack.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params= new Bundle();
        params.putString("new_arrivals","new_arrivals");
        mFirebaseAnalytics.logEvent("new_arrivals",params);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(5L, false);
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        db=new DatabaseHandler(getActivity());
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // The banner starts hidden and becomes visible only in onAdLoaded, so an ad that fails or
        // is never requested leaves no empty space.
        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        adView.setVisibility(View.GONE);

        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context
                .MODE_PRIVATE);
        // An ad is requested only when premiumuser is 0; any other value skips the request and the
        // banner stays hidden.
        Integer premiumuser = pref.getInt("premiumuser", 0);
        if (premiumuser==0) {
            Integer termsaccept = pref.getInt("termsaccept", 0);
            // When termsaccept is 2, the request carries the AdMob extra npa=1, which asks for
            // non-personalised ads; any other value sends a plain request.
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
        // Without arguments the default category and the generic title are used. With arguments
        // the tag shown in the title is prefixed with #.
        Bundle args = getArguments();
        if (args == null) {
            tag = getActivity().getString(R.string.catname);
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.new_arrivals));
        } else {
            tag = args.getString("tag");
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("#" + tag);
            // Spaces are encoded only after the title is set, so the title keeps the readable tag;
            // for example, "fried rice" is sent as fried%20rice. onDestroy later compares this
            // encoded form with the default category name.
            tag = tag.replace(" ", "%20");
        }
        if(adapter==null) {
            loadingPopup();
        } else{
            loadprogress.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
            list.setAdapter(adapter);
        }
    }

    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = pref.getString("lang", "");
        final String region = pref.getString("region", "");
        // The full URL, including language, tag and region, serves as the cache key, so each
        // combination is stored separately. Every later lookup rebuilds this string from the same
        // preferences and must match it exactly.
        String urls=("http://203.0.113.10/~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag+"&region="+region);
        int count = db.getResponseCount(urls);
        // When a response is stored, the grid is filled from it straight away. The request below
        // runs either way, and onPostExecute decides whether the user is told about newer content.
        if(count>0){
            String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();
        }
        obj.execute(urls);
    }

    /**
     * Parses a response shaped as an object with a data array into ItemObject entries appended to
     * allItems. Each entry is read through string casts of source, qsource, id, duration, calories
     * and favcount. Any parse or cast error ends the loop, and items added before the error stay
     * in the list.
     */
    public void asyncprocess(String result) {
        try {
            JSONObject jObj, jObj1;
            JSONArray albumdata = null;
            jObj1 = new JSONObject(result);
            albumdata = (JSONArray) jObj1.get("data");
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int j = 0; j < albumdata.length() - 1; j++) {
                jObj = (JSONObject) albumdata.get(j);
                photos = (String) jObj.get("source");
                // Enlarges the requested image size in both the query style and the path style:
                // width=266 becomes width=400, height=182 becomes height=300, w_266 becomes w_400,
                // and h_182 becomes h_300.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");

                qphotos = (String) jObj.get("qsource");
                pid = (String) jObj.get("id");
                duration = (String) jObj.get("duration");
                calories = (String) jObj.get("calories");
                favcount = (String) jObj.get("favcount");

                // Arguments go in this order: id, qsource, calories, duration, favcount, then the
                // rewritten source.
                allItems.add(new ItemObject(pid,qphotos,calories,duration,favcount,photos));
            }

        } catch (Exception e) {

        }
    }

    /**
     * Hides the spinner and binds a new adapter over allItems. If binding throws, the stored
     * response for the current URL is deleted, so the next visit cannot reuse it.
     */
    public void resultcode() {
        try {
                    loadprogress.setVisibility(View.GONE);
                    adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                    list.setAdapter(adapter);

        }
        catch (Exception e) {
            SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = pref.getString("lang", "");
            final String region = pref.getString("region", "");
            int count = db.getResponseCount("http://203.0.113.10/~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag+"&region="+region);
            if(count>0){
                db.deleteResponse("http://203.0.113.10/~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag+"&region="+region);
            }
        }


    }

    /**
     * doInBackground runs off the main thread and returns the body or null. onPostExecute runs on
     * the main thread and compares the result with the stored copy, then updates that copy.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        //fetches the response body of the given URL

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            InputStream in=null;
            try {
                // URL to fetch
                URL url = new URL(params[0]);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                // Get the server response
                in = new BufferedInputStream(conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } catch (IOException e) {
                e.printStackTrace();
                // A null result tells onPostExecute that the fetch failed. Any other exception
                // also returns null below.
                return null;
            } catch (Exception e)
            {
                return null;
            }
            finally {
                // The reader is closed again here so it is released on the failure paths too; an
                // error while closing is ignored.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // When the fetch fails but a copy is stored, only the spinner is hidden, because
                // the grid already shows the stored data. The offline dialog appears only when
                // nothing is stored.
                if(result == null){
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    final String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag+"&region="+region);
                    if(count==0){
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_newarrivals", params);
                        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                        View textEntryView = layoutInflater.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // The dialog cannot be cancelled, so the user must choose retry, exit,
                        // cancel or one of the two offline links in its custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface ddialog, int which) {
                                        // Retry builds a new task and the same URL from the
                                        // current preferences, then shows the spinner while the
                                        // request runs.
                                        obj = new GetData();
                                        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = pref.getString("lang", "");
                                        final String region = pref.getString("region", "");
                                        String urls = ("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit closes the whole hosting activity, not just this
                                        // fragment.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel behaves like the back button and leaves this
                                        // screen.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .create();
                        conDialog.show();

                        // Favorites and the shopping list are reachable offline. Each link pops
                        // this fragment off the back stack, replaces the frame container with the
                        // chosen fragment under its own back-stack name, and then dismisses the
                        // dialog.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                FragmentTransaction fragmentTransaction;
                                Fragment fragment = new FindPeopleFragment();
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                FragmentTransaction fragmentTransaction;
                                Fragment fragment = new ShoppinglistFragment();
                                fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }

                } else {
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = pref.getString("lang", "");
                    final String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                    if (count > 0) {
                        String data = db.getResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                        // The stored and fresh copies are compared as whole strings. Any
                        // difference shows the snackbar instead of updating the grid in place.
                        if (!data.equals(result)) {

                            refreshsnackbar = Snackbar.make(rootView, getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Replaces this fragment with a new NewArrivals that
                                            // has the same arguments. By then the fresh response
                                            // has been stored, so the new instance shows it from
                                            // the cache immediately.
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            FragmentTransaction fragmentTransaction;
                                            Fragment fragment = new NewArrivals();
                                            fragment.setArguments(getArguments());
                                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                            fragmentTransaction.replace(R.id.frame_container, fragment, "newarrivals").addToBackStack("newarrivals").commit();
                                        }
                                    });

                            refreshsnackbar.show();
                        }
                        // The stored copy is deleted and the fresh one is added below, so the
                        // cache keeps only the latest response for this key.
                        db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                    }
                    else if(count == 0){
                        asyncprocess(result);
                        resultcode();
                    }
                    db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region, result));
                }

            }catch (Exception e) {
                // Any exception while handling the response shows a toast, logs an analytics event
                // and deletes the stored copy for this URL, so the next visit starts again from
                // the network.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!",Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);
                SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String lang = pref.getString("lang", "");
                final String region = pref.getString("region", "");
                int count = db.getResponseCount("http://203.0.113.10/~appuser/"+getActivity().getString(R.string.hbrecipes2)+"/commoncodes/newarrivals.php?lang="+lang+"&catname="+tag+"&region="+region);
                if(count>0){
                    db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/newarrivals.php?lang=" + lang + "&catname=" + tag + "&region=" + region);
                }
            }
        }
    }

    @Override
    public void onStop() {
        // Because the snackbar has an indefinite duration, it is dismissed here so it does not
        // outlive this screen.
        if (refreshsnackbar != null) {
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancelling the task means onCancelled runs instead of onPostExecute, so no stored-copy
        // handling or dialog follows after this fragment is gone.
        allItems.clear();
        obj.cancel(true);
        loadprogress.setVisibility(View.GONE);
        if(adapter != null) {
            list.setAdapter(null);
        }
        // The default category restores the app's toolbar name; any tag-based view sets the title
        // to Trending instead.
        if(tag.equals(getActivity().getString(R.string.catname))) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        } else {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("Trending");
        }
        super.onDestroy();
    }
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }
}
