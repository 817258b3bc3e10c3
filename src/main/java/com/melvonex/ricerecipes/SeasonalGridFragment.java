/*
 * Shows a paged grid of seasonal recipes for one category, fetched as JSON over HTTP and cached in
 * DatabaseHandler under the full request URL. onActivityCreated sets up the grid and the banner
 * ad, then either starts the first-page fetch through loadingPopup or rebuilds the grid from items
 * already held. Every response, cached or fresh, goes through asyncprocess, which appends to the
 * shared allItems list. After that, resultcode handles the first page by creating the adapter and
 * scroll listener, and resultcode2 refreshes the adapter for later pages. A cached response is
 * drawn at once, and the network reply then replaces the stored copy for the next visit; pageno
 * and loading coordinate paging between the scroll listener and the tasks.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.View.OnClickListener;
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
 * The fields below are shared by the lifecycle callbacks, the scroll listeners and both AsyncTask
 * subclasses; onPostExecute runs on the main thread, so they are read and written without locking.
 */
public class SeasonalGridFragment extends Fragment {
    private static Typeface typeFace = null;
    /**
     * Grid manager whose span count comes from the screen_size_finder integer resource; the scroll
     * listeners read the item count and last visible position from it.
     */
    private GridLayoutManager lLayout;
    private FirebaseAnalytics mFirebaseAnalytics;
    View rootView;
    /**
     * Holds the image URL of the last item asyncprocess parsed. It is reset to an empty string at
     * the start of every parse, so a non-empty value afterwards means the response yielded at
     * least one item; resultcode and resultcode2 use that as their success test.
     */
    String photos;
    String qphotos;
    String pid;
    RecyclerView list;
    String duration;
    String calories;
    String category;
    String favcount;
    /**
     * Stays null until the first page is shown; onActivityCreated uses that null to choose between
     * fetching the first page and rebuilding the grid from allItems.
     */
    RecyclerViewAdapterGrids adapter = null;
    /**
     * Accumulates items from every page, because asyncprocess only appends; in this class only
     * onDestroy empties it.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * Number of the page last requested. The first request carries no page parameter and counts as
     * page 1, and each scroll trigger increments this before building the URL, so scrolling asks
     * for page 2, 3 and so on.
     */
    int pageno = 1;
    /**
     * First-page task; obj2 is the task for later pages. Each is replaced with a new instance
     * before every run, since an AsyncTask executes only once.
     */
    GetData obj = null;
    GetData2 obj2 = null;
    /**
     * True while a later page is being requested; the scroll listener starts nothing new until
     * resultcode2 sets it back to false after a non-empty page.
     */
    boolean loading = false;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    LinearLayout progressbacklin;
    /**
     * Number of positions before the end at which the next page is requested; for example, with 20
     * items loaded, scrolling so that position 16 is the last visible one gives 20 <= 16 + 4,
     * which triggers a request.
     */
    int visibleThreshold = 4;
    int totalItemCount;
    int lastVisibleItem;
    /**
     * Offline store of raw responses keyed by request URL; getResponseCount, getResponse,
     * deleteResponse and addoffline are all called with exactly the URLs built in this class.
     */
    DatabaseHandler db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Everything from here on needs rootView, so it must run after onCreateView has inflated
        // the layout.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        // The arguments must contain a non-empty "category" string, because the title below calls
        // substring on it and would throw on null or an empty value.
        category = getArguments().getString("category");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("seasonal_grid", "seasonal_grid");
        mFirebaseAnalytics.logEvent("seasonal_grid", params);
        db = new DatabaseHandler(getActivity());
        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The small paging spinners start hidden; only loadprogress1, the first-load spinner,
        // stays visible until the first page is handled.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.search.setVisibility(View.GONE);
        MainActivity.result.setSelection(1L, false);
        // The title has already been set from the raw value, so it keeps its spaces and hyphens.
        // From here on, category is used only inside URLs, with each space turned into %20 and
        // each hyphen into %27. Every cache key below repeats this encoded value, so the order of
        // these steps matters.
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");

        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        final AdView adView = rootView.findViewById(R.id.adViewsearch);
        // The ad view stays hidden until an ad actually loads, so a failed or skipped request
        // leaves no empty banner.
        adView.setVisibility(View.GONE);
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Integer premiumuser = prefs.getInt("premiumuser", 0);
        // A premiumuser value other than 0 skips ads entirely; a missing preference reads as 0 and
        // shows them.
        if (premiumuser == 0) {
            Integer termsaccept = prefs.getInt("termsaccept", 0);
            // A termsaccept value of 2 takes the else branch, which asks for non-personalized ads;
            // any other value, including a missing preference, requests standard ads.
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
                // AdMob reads the "npa" network extra set to "1" as a request for non-personalized
                // ads.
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

        // The adapter is non-null when this fragment instance is shown again with its view
        // recreated. In that case allItems already holds the earlier pages, so the grid is rebuilt
        // without a network call.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
            list.setAdapter(adapter);
            // This listener works the same way as the one resultcode attaches after a fresh first
            // load.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // The listener fires on every scroll step, so the loading flag is what stops
                    // one page from being requested many times in a row.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        pageno = pageno + 1;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // A page task still running is cancelled before the next one starts, so
                        // only the newest request reaches onPostExecute.
                        if (obj2 != null) {
                            obj2.cancel(true);
                        }
                        obj2 = new GetData2();
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = prefs.getString("lang", "");
                        String region = prefs.getString("region", "");
                        String urls = "http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region;
                        // When this page is already cached, resultcode2 may set loading back to
                        // false right away, even though the network request below has only just
                        // started.
                        loading = true;
                        // A cached copy is drawn immediately, and the request is still sent so the
                        // stored response can be refreshed.
                        int count = db.getResponseCount(urls);
                        if (count > 0) {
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
     * Starts the first-page fetch. A cached copy, if present, is parsed and shown before the
     * network request is even executed.
     */
    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        // This URL has no page parameter; it must match, character for character, the first-page
        // key used in resultcode and GetData.
        String urls = "http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region;
        int count = db.getResponseCount(urls);
        if (count > 0) {
            String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();
        }
        obj.execute(urls);
    }

    /**
     * Expects an object whose "data" array holds entries with string fields source, qsource, id,
     * duration, calories and favcount. Any parse failure, such as malformed JSON, a missing key or
     * a non-string value, is swallowed by the empty catch. Items appended before the failure stay
     * in allItems.
     */
    public void asyncprocess(String data) {
        try {
            JSONObject mainobj = new JSONObject(data);
            JSONArray albumdata = (JSONArray) mainobj.get("data");
            // Clearing these fields first makes photos show whether this call parsed anything; the
            // earlier page's values would otherwise look like success.
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int j = 0; j < albumdata.length() - 1; j++) {
                JSONObject sobj = (JSONObject) albumdata.get(j);
                // The casts to String throw ClassCastException for numeric or null JSON values,
                // which ends the loop through the catch below.
                photos = (String) sobj.get("source");
                // request larger image sizes
                photos = photos.replaceAll("width=266", "width=400");
                // For example, a source ending "w_266,h_182/img.jpg" becomes
                // "w_400,h_300/img.jpg". replaceAll takes a regex, but none of these patterns
                // contain special characters, so they match literally.
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) sobj.get("qsource");
                pid = (String) sobj.get("id");
                duration = (String) sobj.get("duration");
                calories = (String) sobj.get("calories");
                favcount = (String) sobj.get("favcount");
                // The constructor's argument order (id, qsource, calories, duration, favcount,
                // source) differs from the order the fields are read above.
                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));

            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the first page after asyncprocess has run. It can run twice for one visit, once for
     * a cached copy and once for the network reply when nothing was cached.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            // An empty photos value means nothing was parsed, so no adapter or scroll listener is
            // attached and only the snackbar appears.
            if (photos.length() != 0) {
                adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                list.setAdapter(adapter);
                // Loads later pages the same way as the listener in onActivityCreated: it bumps
                // pageno, shows the paging spinner, draws any cached page at once and still runs
                // GetData2.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno = pageno + 1;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (obj2 != null) {
                                obj2.cancel(true);
                            }
                            obj2 = new GetData2();
                            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = prefs.getString("lang", "");
                            String region = prefs.getString("region", "");
                            String urls = "http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region;
                            loading = true;
                            int count = db.getResponseCount(urls);
                            if (count > 0) {
                                String data = db.getResponse(urls);
                                asyncprocess(data);
                                resultcode2();
                            }
                            obj2.execute(urls);
                        }
                    }
                });
            } else {
                // A duration of 0 is Snackbar.LENGTH_LONG.
                Snackbar.make(rootView, getActivity().getString(R.string.no_matching_recipe), 0).show();
            }
        } catch (Exception e) {

            // Any failure while showing the first page deletes its cached response, so the same
            // stored data is not replayed on the next visit.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "");
            String region = prefs.getString("region", "");
            int count = db.getResponseCount("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region);
            }
        }
    }

    /**
     * Handles a later page after asyncprocess has appended its items; adapter must already exist
     * from resultcode, otherwise the call throws and the catch below runs.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // If the page parsed nothing, loading stays true, so the scroll listener requests no
            // further pages after an empty page.
            if (photos.length() != 0) {

                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception e) {
            // Same cleanup as in resultcode, but it uses the page URL for the current pageno.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "");
            String region = prefs.getString("region", "");
            int count = db.getResponseCount("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region);
            }
        }
    }

    /**
     * Empties the shared list, stops both tasks and detaches the adapter before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        allItems.clear();
        try {
            if (obj != null) {
                obj.cancel(true);
            }
            if (obj2 != null) {
                obj2.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        loadprogress.setVisibility(View.GONE);
        if (adapter != null) {
            // Detaching the adapter lets the RecyclerView drop its item views along with the list
            // that has just been cleared.
            list.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Fetches the first page. doInBackground returns the response body, or null on any failure,
     * and onPostExecute decides between the error dialog, the cache update and drawing.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader in = null;
            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                in = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined without separators, which leaves JSON content intact but drops
                // the response's line breaks.
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Reached after any exception, so a null result is the only failure signal
            // onPostExecute gets.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null result means the request failed; the spinner is hidden either way.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region);
                    // The error dialog appears only when no cached copy exists. When one exists,
                    // it has already been drawn, and the failure is ignored without a message.
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_seasonal_grid", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(
                                R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = textEntryView.findViewById(R.id.item10);

                        // The dialog cannot be dismissed by tapping outside it, so one of its
                        // three buttons or its two links must be used.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface ddialog, int which) {
                                                // Retry builds a new GetData and fetches the first
                                                // page again; the cache is not consulted.
                                                obj = new GetData();
                                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String lang = prefs.getString("lang", "");
                                                String region = prefs.getString("region", "");
                                                String urls = "http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region;
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                obj.execute(urls);
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit finishes the whole activity, unlike Cancel,
                                                // which only goes back.
                                                getActivity().finish();
                                            }
                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                getActivity().onBackPressed();
                                            }
                                        })
                                .create();
                        conDialog.show();

                        tfavorites.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The links in the custom view pop this fragment off the back
                                // stack, then open the favorites or shopping list screen in the
                                // same container, and close the dialog.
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
                        tshoppinglist.setOnClickListener(new OnClickListener() {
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
                    // On success, the response is stored under the first-page URL, and that URL's
                    // cached row is replaced if one exists.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region);
                    // When a cached copy exists, its items were already appended in loadingPopup,
                    // so this reply is not parsed again (that would duplicate them); the old row
                    // is only deleted.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region);
                    } else if (count == 0) {
                        // With no cached copy, this reply is the first data for the screen and is
                        // drawn now.
                        asyncprocess(result);
                        resultcode();
                    }
                    // Runs in both branches, so the URL ends up with exactly one stored response,
                    // the newest one.
                    db.addoffline(new Contact("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&region=" + region, result));
                }
            } catch (Exception e) {
                // Any exception while handling the result shows a toast, logs an analytics event
                // and opens an email chooser filled with diagnostic details.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                // This default subject suffix is kept when the package lookup fails.
                String versionname = "vX.XX";
                try {
                    versionname = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e1) {
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes) + " v" + versionname);
                // The body includes the exception, the line number of the top stack frame, the
                // task's class name and the raw response.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));

            }
        }
    }

    /**
     * Fetches a later page using the same reading logic as GetData; its results go through
     * resultcode2, and its cache keys include the current pageno.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader in = null;
            try {
                URL uri = new URL(params[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                return sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The three spinners are hidden before the outcome is decided, so a failed page
                // leaves no progress bar on screen.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    // The cache key uses pageno as it stands now. While loading is true the scroll
                    // listener does not change pageno, so this matches the URL that was requested.
                    int count = db.getResponseCount("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);

                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(
                                R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = textEntryView.findViewById(R.id.item10);

                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface ddialog, int which) {
                                                // Retry requests the same page number again with a
                                                // fresh GetData2 and sets loading so scrolling does
                                                // not start another request in the meantime.
                                                progressbacklin.setVisibility(View.VISIBLE);
                                                loadprogress.setVisibility(View.VISIBLE);
                                                obj2 = new GetData2();
                                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String lang = prefs.getString("lang", "");
                                                String region = prefs.getString("region", "");
                                                String urls = "http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region;
                                                obj2.execute(urls);
                                                loading = true;
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit here only goes back, unlike the first-page
                                                // dialog, which finishes the activity.
                                                getActivity().onBackPressed();
                                            }
                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel undoes the page increment and clears
                                                // loading. For example, if page 3 failed, pageno
                                                // goes back to 2, and the next scroll near the end
                                                // asks for page 3 again.
                                                pageno = pageno - 1;
                                                loading = false;
                                            }
                                        })
                                .create();
                        conDialog.show();


                        tfavorites.setOnClickListener(new OnClickListener() {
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
                        tshoppinglist.setOnClickListener(new OnClickListener() {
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
                    // On success, the stored response for this page URL is replaced, in the same
                    // way as the first page in GetData.
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    // A cached page was already appended and drawn by the scroll listener, so only
                    // its stale row is deleted here, and the reply is not parsed a second time.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }
                    // Stores this reply in both branches, so a later visit that reaches the same
                    // page finds the fresh copy.
                    db.addoffline(new Contact("http://203.0.113.10/~recipeapp/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/seasonalgrid.php?category=" + category + "&lang=" + lang + "&appname=" + getActivity().getString(R.string.appname) + "&page=" + String.valueOf(pageno) + "&region=" + region, result));
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                // The subject holds only the app label; the version is not looked up here as it is
                // in GetData.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));

            }
        }
    }

    /**
     * Intent.EXTRA_EMAIL expects a String array, so the single address is wrapped in one.
     */
    private static String[] getFeedbackEmailAddress() {
        String[] emailAddress = {"feedback@recipes.example"};
        return emailAddress;
    }
}
