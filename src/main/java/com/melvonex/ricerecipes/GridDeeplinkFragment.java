/*
 * Shows search results for a query passed in the fragment arguments as a paged grid, fetching JSON
 * pages over HTTP and storing each raw reply in a local database keyed by its full request URL.
 * The first page is loaded by loadingPopup through GetData and shown by resultcode, which installs
 * a scroll listener. That listener requests later pages through GetData2, and resultcode2 shows
 * them after they are appended. Both paths share allItems, photos, pageno and the loading flag,
 * and asyncprocess is the one parser that fills allItems. A stored reply is shown at once, and the
 * network reply then only replaces the stored copy; failures with nothing stored open an offline
 * dialog.
 */
package com.melvonex.ricerecipes;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Must be created with arguments holding a "searchquery" string, and the host activity must be
 * MainActivity, since both are used without checks.
 */
public class GridDeeplinkFragment extends Fragment {

    RecyclerView list;
    /**
     * Stays null until the first page has items; onActivityCreated uses this to choose between
     * fetching page one and rebinding the items already held in allItems.
     */
    RecyclerViewAdapterSearch adapter = null;
    LinearLayout progressbacklin;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    View rootView;
    String searchquery;
    /**
     * Scratch values written by asyncprocess; photos keeps the last parsed image URL, and its
     * emptiness is how resultcode and resultcode2 tell whether a reply held any items. It starts
     * out null, not empty.
     */
    String photos, qphotos, pid;
    /**
     * One task of each kind is tracked, obj for the first page and obj2 for the current further
     * page, so they can be cancelled on scroll or in onDestroy.
     */
    GetData obj;
    GetData2 obj2;
    /**
     * Grows across pages; the adapter is given this same list, so notifyDataSetChanged after
     * asyncprocess is enough to show appended items.
     */
    List<Object> allItems = new ArrayList<>();
    /**
     * pageno is 1 for the unpaged first request, so the first scroll-triggered request asks for
     * page 2; totalItemCount and lastVisibleItem are refreshed on each scroll event.
     */
    int pageno = 1, totalItemCount, lastVisibleItem;
    /**
     * True while a further page is awaited and blocks new page requests. It is cleared only when a
     * page with items is shown or the user cancels the offline dialog, so an empty page stops
     * paging for this search.
     */
    boolean loading = false;
    /**
     * The next page is requested once the last visible position comes within this many items of
     * the item count.
     */
    int visibleThreshold = 4;
    private FirebaseAnalytics mFirebaseAnalytics;
    DatabaseHandler db;
    /**
     * The column count comes from a resource integer, so it can differ by screen configuration.
     */
    private GridLayoutManager lLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because the later lookups and the Snackbar in
        // resultcode use it.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lLayout = new GridLayoutManager(getActivity(),getResources().getInteger(R.integer.screen_size_finder));
        list = (RecyclerView) rootView.findViewById(R.id.list);
        // Declares that the RecyclerView's own size does not depend on its contents, so adapter
        // changes need not re-measure it.
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle dplink = new Bundle();
        dplink.putString("deeplink_grid", "deeplink_grid");
        // Logs an analytics event that uses the same string for its name and its one parameter.
        mFirebaseAnalytics.logEvent("deeplink_grid", dplink);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hides a static view owned by MainActivity; nothing in this fragment shows it again.
        MainActivity.search.setVisibility(View.GONE);

        db = new DatabaseHandler(getActivity());
        // Read the search query passed to this fragment
        Bundle searchBundle = this.getArguments();
        // Both getArguments() and this entry are dereferenced without checks, so a missing
        // argument throws.
        searchquery = searchBundle.getString("searchquery");

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(searchquery);

        // The title keeps the raw query, while the request copy has every slash removed and is
        // then URL-encoded. For example, "rice/beans soup" becomes "ricebeans+soup". If encoding
        // fails, the unencoded text is used.
        searchquery = searchquery.replaceAll("/", "");

        try {
            searchquery = URLEncoder.encode(searchquery, "utf-8");
        } catch (Exception e) {
        }

        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // The ad stays hidden until one actually loads, and premium users never request one.
        adView.setVisibility(View.GONE);
        // Settings come from the shared preference file "pref"; the lang and region values from
        // the same file become request parameters, and they are empty strings when unset.
        SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
        Integer premiumuser = pref.getInt("premiumuser", 0);
        if (premiumuser == 0) {
            Integer termsaccept=pref.getInt("termsaccept",0);
            // A termsaccept value of 2 takes the second branch, which adds the AdMob "npa" extra
            // to request non-personalized ads; any other value sends a default request.
            if(termsaccept!=2) {
                AdRequest adRequest = new AdRequest.Builder().build();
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
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // The footer spinner is only for further pages; loadprogress1 stays visible as the
        // first-page spinner until resultcode or a failure hides it.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        // A null adapter means this instance has shown no first page yet, so page one is fetched.
        // Otherwise the existing allItems are bound to a fresh adapter, and the same paging
        // listener as in resultcode is attached.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterSearch(getActivity(), allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();

                    // With a threshold of four, 20 items and last visible position 16 give 20 <=
                    // 20, so loading starts; at position 15 the check is 20 <= 19 and nothing
                    // happens.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        // Near the end of the list: load the next page
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // Only one further-page request runs at a time, so one still in flight is
                        // cancelled.
                        if (obj2 != null) {
                            obj2.cancel(true);
                        }
                        obj2 = new GetData2();

                        SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                        String lang = pref.getString("lang", "");
                        String region = pref.getString("region", "");
                        // This URL is also the storage key, so it must be built exactly as in
                        // resultcode2 and GetData2 for lookups and deletions to match.
                        String urls = "http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;

                        // Set before the stored copy is shown, because resultcode2 clears it again
                        // only when the page had items.
                        loading = true;

                        int count = db.getResponseCount(urls);
                        // A stored reply is shown right away; the request below still runs, and
                        // GetData2 then only refreshes the stored copy.
                        if (count > 0) {
                            String data = db.getResponse(urls);
                            asyncprocess(data);
                            resultcode2();
                        }
                        // Sent even after a hit in storage, so the stored copy is refreshed for
                        // next time.
                        obj2.execute(urls);
                    }
                }
            });
        }
    }

    /**
     * Fetches page one. It shows a stored reply first if one exists, then always starts GetData,
     * whose reply is displayed only when nothing was stored.
     */
    private void loadingPopup() {
        obj = new GetData();

        SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
        String lang = pref.getString("lang", "");
        String region = pref.getString("region", "");
        // The first-page URL has no pageno parameter, which keeps its storage key apart from page
        // 2 onward.
        String urls = "http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region;

        int count = db.getResponseCount(urls);
        if (count > 0) {
            String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();
        }
        obj.execute(urls);
    }

    /**
     * Parses a reply shaped like {"data":[{"source","qsource","id"},...]} and appends one
     * ItemObjectFav per processed entry to allItems. Parse errors are swallowed, and items added
     * before the error stay.
     */
    public void asyncprocess(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            JSONArray albumdata = (JSONArray) obj.get("data");
            JSONObject sobj;
            // These resets happen only after "data" has been read. If the JSON fails to parse,
            // photos keeps the previous call's value, or null on the very first call.
            photos = "";
            qphotos = "";
            pid="";
            // The loop stops one short of the array length, so the final entry is not added. For a
            // five-entry array, indices 0 to 3 give four items, and an array of one or zero
            // entries leaves photos empty, which callers treat as no result.
            for (int j = 0; j < albumdata.length() - 1; j++) {
                sobj = (JSONObject) albumdata.get(j);
                photos = (String) sobj.get("source");
                // Asks for larger images by rewriting size tokens in the source URL from 266 by
                // 182 to 400 by 300, in both query-string and path forms. replaceAll takes a
                // regex, but these tokens hold no special characters.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");

                qphotos = (String) sobj.get("qsource");

                pid = (String) sobj.get("id");

                // Arguments are passed in the order id, qsource, then the rewritten source.
                allItems.add(new ItemObjectFav(pid, qphotos, photos));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the first page. It hides the main spinner, then either reports no results or binds
     * allItems to a new adapter and installs the paging scroll listener.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            // photos is empty when the last asyncprocess call added no item; a null photos throws
            // here and ends in the catch below.
            if (photos.length() == 0) {
                Snackbar.make(rootView, getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG).show();
            } else {
                // A new adapter and listener are created on each call. The stored-then-network
                // flow calls this only once, because the network reply is not displayed when a
                // copy was already stored.
                adapter = new RecyclerViewAdapterSearch(getActivity(), allItems);
                list.setAdapter(adapter);
                // This matches the listener in onActivityCreated, so any change to paging has to
                // be made in both places.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();

                        if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                            // Near the end of the list: load the next page
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (obj2 != null) {
                                obj2.cancel(true);
                            }
                            obj2 = new GetData2();

                            SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                            String lang = pref.getString("lang", "");
                            String region = pref.getString("region", "");
                            String urls = "http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;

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
            }
        } catch (Exception e) {
            // Any failure while showing the first page removes its stored reply, so the same copy
            // is not replayed next time.
            SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
            String lang = pref.getString("lang", "");
            String region = pref.getString("region", "");
            int count = db.getResponseCount("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
            }
        }
    }

    /**
     * Shows a further page that asyncprocess has already appended: it hides all spinners and
     * notifies the adapter.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);

            // An empty page leaves loading true, so the scroll listener asks for nothing more in
            // this search.
            if (photos.length() != 0) {
                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception e) {
            // Same cleanup as in resultcode, applied to the current page's stored reply.
            SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
            String lang = pref.getString("lang", "");
            String region = pref.getString("region", "");
            int count = db.getResponseCount("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the accumulated items and cancels any task in flight. With cancel(true), AsyncTask
        // calls onCancelled instead of onPostExecute, so those replies are neither shown nor
        // stored.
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
        loadprogress1.setVisibility(View.GONE);
        // The adapter is detached only if one was ever created.
        if (adapter != null)
            list.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Returns a one-element array because Intent.EXTRA_EMAIL expects a String array.
     */
    private static String[] getFeedbackEmailAddress() {
        String emailids = "feedback@app.example";
        return new String[]{emailids};
    }

    /**
     * Fetches one further page off the main thread, then on the main thread shows it, stores it or
     * handles failure with the offline dialog.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream stream = new BufferedInputStream(
                        urlConnection.getInputStream());

                reader = new BufferedReader(
                        new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer("");

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Closing here again has no effect after the close in the try block; it matters
                // only when an exception skipped that close.
                if (reader != null)
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
            }

            // Null signals failure to onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(String result2) {
            super.onPostExecute(result2);
            try {
                // A failed request hides every spinner. The dialog appears only if this page has
                // no stored copy, because a stored copy was already shown when the request was
                // made.
                if (result2 == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);

                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle connerror = new Bundle();
                        connerror.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", connerror);

                        // The custom layout holds two tappable text views that act as shortcuts to
                        // other screens while offline.
                        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                        // The dialog cannot be cancelled, so the user must pick retry, exit or
                        // cancel, or tap one of the two shortcuts.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface ddialog, int which) {
                                                // Retry asks for the same page number again without
                                                // incrementing it, and sets loading so scrolling
                                                // cannot start another request in the meantime.
                                                progressbacklin.setVisibility(View.VISIBLE);
                                                loadprogress.setVisibility(View.VISIBLE);
                                                obj2 = new GetData2();

                                                SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                                                String lang = pref.getString("lang", "");
                                                String region = pref.getString("region", "");
                                                String urls = "http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region;

                                                obj2.execute(urls);

                                                loading = true;
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit here only navigates back; the first-page
                                                // dialog finishes the activity instead.
                                                getActivity().onBackPressed();
                                            }
                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel undoes the increment made by the scroll
                                                // listener and clears loading, so the next scroll
                                                // asks for the same page again. For example, a
                                                // failed page 3 sets pageno back to 2, and the next
                                                // trigger raises it to 3 again.
                                                pageno--;
                                                loading = false;
                                            }
                                        })
                                .create();

                        conDialog.show();

                        // Each shortcut pops this fragment off the back stack, replaces the
                        // container with another screen that is added to the back stack, and then
                        // dismisses the dialog.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction
                                        .replace(R.id.frame_container, fragment, "favorites")
                                        .addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                        // Same as the favorites shortcut, but it opens the shopping list under the
                        // "shoppinglist" tag.
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction
                                        .replace(R.id.frame_container, fragment, "shoppinglist")
                                        .addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
                    // A stored copy was already displayed, so the fresh reply only replaces it;
                    // with no stored copy, the reply is parsed and displayed now.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region);
                    } else if (count == 0) {
                        asyncprocess(result2);
                        resultcode2();
                    }

                    // This runs in both cases, so after any successful fetch the stored copy for
                    // this URL is the latest reply.
                    db.addoffline(new Contact("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&pageno=" + Integer.toString(pageno) + "&lang=" + lang + "&region=" + region, result2));
                }
            } catch (Exception e) {
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", 1).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle expage = new Bundle();
                expage.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", expage);
                // Opens an email chooser addressed to the feedback address, with the app's label
                // as subject and a body holding the exception, a line number, the class name and
                // the raw reply.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                // The line number comes from the first stack frame, which may be inside a library
                // rather than this class.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + result2 + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n" + "_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Fetches the first page. It follows GetData2 but uses the unpaged URL, the first-page spinner
     * and resultcode, and its dialog buttons act differently.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                InputStream stream = new BufferedInputStream(
                        urlConnection.getInputStream());

                reader = new BufferedReader(
                        new InputStreamReader(stream));

                StringBuffer buffer = new StringBuffer("");

                String line = "";

                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                reader.close();
                return buffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                if (reader != null)
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only the first-page spinner is hidden here. The dialog shows only when no stored
                // first page was displayed earlier.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);

                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle connerror = new Bundle();
                        connerror.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_griddeeplink", connerror);

                        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);

                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface ddialog, int which) {
                                                // Retry creates a new task because an AsyncTask
                                                // instance can be executed only once.
                                                obj = new GetData();

                                                SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                                                String lang = pref.getString("lang", "");
                                                String region = pref.getString("region", "");
                                                String urls = "http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region;

                                                // The first-page spinner is shown again while the
                                                // retry runs.
                                                loadprogress1.setVisibility(View.VISIBLE);
                                                obj.execute(urls);
                                            }
                                        })
                                .setNegativeButton(getActivity().getString(R.string.exit),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Exit finishes the whole host activity rather than
                                                // only leaving this screen.
                                                getActivity().finish();
                                            }
                                        })
                                .setNeutralButton(getActivity().getString(R.string.cancel),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel leaves this screen, since without a first
                                                // page there is nothing to show.
                                                getActivity().onBackPressed();
                                            }
                                        })
                                .create();

                        conDialog.show();

                        // Same shortcut behaviour as in GetData2's dialog.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction
                                        .replace(R.id.frame_container, fragment, "favorites")
                                        .addToBackStack("favorites").commit();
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
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction
                                        .replace(R.id.frame_container, fragment, "shoppinglist")
                                        .addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                    }
                } else {
                    SharedPreferences pref = getActivity().getSharedPreferences("pref", 0);
                    String lang = pref.getString("lang", "");
                    String region = pref.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
                    // Same replace-or-display rule as GetData2, applied to the first page through
                    // resultcode.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode();
                    }

                    // The reply is stored even when it held no items.
                    db.addoffline(new Contact("http://203.0.113.10/~webuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/foodsearch.php?q=" + searchquery + "&lang=" + lang + "&region=" + region, result));
                }
            } catch (Exception e) {
                // The error report path is the same as in GetData2, but it attaches the first-page
                // reply.
                Toast.makeText(getActivity(), "Oops! Something went wrong, Try again later!", 1).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle expage = new Bundle();
                expage.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", expage);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\n" + "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" + "Classname : " + getClass().getName().toString() + "\n\n" + "Response Data : " + result + "\n\n" + "Please leave this data in the email to help us improve the app issues and write below here. \n" + "_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }
}
