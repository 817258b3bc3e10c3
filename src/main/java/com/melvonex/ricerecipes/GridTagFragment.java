/*
 * Shows a paged grid of recipe items for one tag, passed in the "category" argument, with an
 * optional banner ad above it. The first page is read from db when an entry exists for its URL and
 * drawn at once, while GetData fetches the same URL over HTTP; scrolling near the end makes
 * GetData2 fetch the next page the same way. Both paths pass the JSON text to asyncprocess, which
 * appends ItemObject entries to the shared allItems list. Then resultcode builds the adapter and
 * scroll listener, or resultcode2 refreshes it. The loading flag and pageno are shared by the
 * scroll listeners, both tasks and the error dialogs, and decide when a page is requested and
 * which one.
 */
package com.melvonex.ricerecipes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Item list, paging state and task handles are instance fields, so they outlast a rebuild of the
 * view while the same fragment object stays on the back stack; onActivityCreated uses a non-null
 * adapter to detect that case.
 */
public class GridTagFragment extends Fragment {

    private static Typeface typeFace = null;
    View rootView;
    DatabaseHandler db;
    RecyclerView list;
    /**
     * Hold the fields of the most recently parsed item; photos also acts as a signal for
     * resultcode2, where an empty value means the last parse produced no item.
     */
    String photos, category, favcount, qphotos;
    String pid, duration, calories;
    LinearLayout progressbacklin;
    ProgressBar loadprogress, loadprogress1;
    /**
     * Both are refreshed from lLayout on every scroll event and compared against visibleThreshold
     * to decide whether to request another page.
     */
    int totalItemCount;
    int lastVisibleItem;
    /**
     * Number of the last requested page; the first-page URL carries no page parameter, so the
     * first scroll request uses page 2, the next uses 3, and so on.
     */
    int pageno = 1;
    /**
     * Task handles are kept so a new scroll request and onDestroy can cancel the one still
     * running.
     */
    GetData obj = null;
    GetData2 obj2 = null;
    private GridLayoutManager lLayout;
    RecyclerViewAdapterGrids adapter = null;
    /**
     * Shared, append-only list: asyncprocess adds to it, and resultcode2 only calls
     * notifyDataSetChanged, so new rows appear only if the adapter reads this same list.
     */
    List<Object> allItems = new ArrayList<Object>();
    /**
     * True from the moment a page is requested until resultcode2 sees a parsed item or the user
     * cancels the error dialog; while true, scrolling requests nothing.
     */
    boolean loading = false;
    /**
     * With 20 items loaded, the last visible position 16 gives 20 <= 16 + 4, so the next page is
     * requested four rows before the end.
     */
    int visibleThreshold = 4;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_searchrecycler, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Column count comes from an integer resource, so it can differ between screen
        // configurations without code changes.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);

        Bundle arguments1 = getArguments();
        // getArguments must be non-null and hold "category"; a null category throws at the later
        // replace call.
        category = arguments1.getString("category");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("tag_page", "grid_page");
        mFirebaseAnalytics.logEvent("tags_page", params);

        db = new DatabaseHandler(getActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The footer spinner starts hidden, while loadprogress1 stays visible as the first-load
        // spinner until resultcode or a failed first fetch hides it.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(1L, false);
        MainActivity.search.setVisibility(View.GONE);

        // Leading or embedded "#" characters are removed; an argument of just "#" becomes empty,
        // shows the error toast and pops this fragment off the back stack.
        category = category.replace("#", "");
        if (category.equals("")) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
            final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
            // The ad view stays hidden until onAdLoaded fires, so a failed ad load leaves no empty
            // space.
            adView.setVisibility(View.GONE);
            // Preferences file "pref" supplies premiumuser and termsaccept here, and lang and
            // region for every request URL below.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            Integer premiumuser = prefs.getInt("premiumuser", 0);
            // Ads are requested only when premiumuser is 0 or missing.
            if (premiumuser == 0) {
                Integer termsaccept = prefs.getInt("termsaccept", 0);
                // When termsaccept is anything but 2, a default request is made; when it is 2, the
                // request carries the AdMob "npa"="1" extra for non-personalized ads.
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
            // A null adapter means a first visit, so page 1 is loaded; otherwise the view was
            // rebuilt and allItems still holds the pages shown before, so no first-page fetch is
            // made.
            if (adapter == null) {
                loadingPopup();
            } else {
                try {
                    // Form-encodes the tag for the query string, for example "rice bowl" becomes
                    // "rice+bowl"; if encoding throws, the unencoded value is used.
                    category = URLEncoder.encode(category, "UTF-8");
                } catch (Exception ignored) {
                }
                loadprogress1.setVisibility(View.GONE);
                // A new adapter over the surviving allItems restores the grid, and the listener
                // below repeats the paging logic that resultcode installs.
                adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
                list.setAdapter(adapter);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        // Requests the next page only when no request is pending and fewer than
                        // visibleThreshold items remain past the last visible position.
                        if (!loading && totalItemCount <= ((lastVisibleItem) + visibleThreshold)) {
                            // pageno is incremented before the URL is built, so the URL, the db
                            // lookups and GetData2 all refer to the new page.
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            // A previous page task still running is cancelled so that its result
                            // is not applied after the new request.
                            if (obj2 != null) {
                                obj2.cancel(true);
                            }
                            obj2 = new GetData2();
                            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = prefs.getString("lang", "");
                            String region = prefs.getString("region","");
                            // This exact string is the db key, and resultcode2 and GetData2
                            // rebuild it from the same fields; any change to its format must be
                            // made in every copy, or lookups and deletes will miss.
                            final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region;
                            // Set before the cache check so that resultcode2, called just below on
                            // a cache hit, can clear it again.
                            loading = true;
                            int count = db.getResponseCount(urls);
                            // A db hit appends and shows the stored page at once; the network
                            // request still runs afterwards to refresh that entry.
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
    }

    /**
     * Starts the first-page load: encodes category, shows any stored response for the URL, then
     * always starts GetData for the same URL.
     */
    private void loadingPopup() {

        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region","");
        try {
            category = URLEncoder.encode(category, "UTF-8");
        } catch (Exception ignored) {
        }
        // First-page URL with no page parameter; the same string is rebuilt in resultcode and
        // GetData to look up, delete and store the db entry.
        final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region;
        // show the cached response first, then refresh it from the network
        int count = db.getResponseCount(urls);
        if (count > 0) {
            String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();
        }
        // Runs whether or not stored data was shown, so GetData.onPostExecute must tell the two
        // cases apart by checking db again.
        obj.execute(urls);
    }

    /**
     * Expects an object whose "data" array holds objects with string fields source, qsource, id,
     * duration, calories and favcount. A non-string value or a missing key throws, is swallowed,
     * and ends the parse, while items appended before that point stay in allItems.
     */
    public void asyncprocess(String data) {
        try {
            JSONObject obj1 = new JSONObject(data);
            JSONArray albumdata = (JSONArray) obj1.get("data");
            // Reset before the loop so that a page yielding no item leaves photos empty, which
            // resultcode2 reads as the end of the list.
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int j = 0; j < albumdata.length()-1 ; j++) {
                JSONObject sobj = (JSONObject) albumdata.get(j);
                photos = (String) sobj.get("source");
                // Image URLs are rewritten to a larger size, for example "w_266,h_182" becomes
                // "w_400,h_300"; replaceAll treats the first argument as a regex, but these
                // patterns contain no special characters.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) sobj.get("qsource");
                pid = (String) sobj.get("id");
                duration = (String) sobj.get("duration");
                calories = (String) sobj.get("calories");
                favcount = (String) sobj.get("favcount");
                // Argument order is id, qsource, calories, duration, favcount and the rewritten
                // source.
                ItemObject io = new ItemObject(pid,qphotos,calories,duration,favcount,photos);
                allItems.add(io);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows the first page: hides the first-load spinner, binds a new adapter over allItems and
     * installs the scroll listener that requests pages 2 and up.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            adapter = new RecyclerViewAdapterGrids(getActivity(), allItems);
            list.setAdapter(adapter);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= ((lastVisibleItem) + visibleThreshold)) {
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        if (obj2 != null) {
                            obj2.cancel(true);
                        }
                        obj2 = new GetData2();
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = prefs.getString("lang", "");
                        String region = prefs.getString("region","");
                        // Uses the category already encoded by loadingPopup, so the page URLs
                        // match the first-page key apart from the page parameter.
                        final String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region;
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
        } catch (Exception ignored) {
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "");
            String region = prefs.getString("region","");
            int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region);
            }
        }
    }

    /**
     * Refreshes the grid after a later page: hides all spinners and, if the last parse produced an
     * item, notifies the adapter and reopens paging.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            // When the page produced no item, loading stays true, so the scroll listeners stop
            // requesting pages; this is how an empty page ends the list.
            if (photos.length() != 0) {
                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception ignored) {
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            String lang = prefs.getString("lang", "");
            String region = prefs.getString("region","");
            int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region);

            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region);
            }
        }
    }

    /**
     * Fetches the first-page URL off the main thread, then on the main thread either shows the
     * offline dialog, displays the response, or refreshes db.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            String response = null;
            BufferedReader in = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = null;
                InputStream content = null;
                urlConnection = (HttpURLConnection) url.openConnection();
                // HTTP error statuses make getInputStream throw an IOException, which leads to the
                // null result.
                content = new BufferedInputStream(urlConnection.getInputStream());
                in = new BufferedReader(new InputStreamReader(content));
                // readLine strips line breaks, so the response is the body's lines joined
                // together, which does not affect JSON parsing.
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                response = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // On failure the spinner is hidden; if db already has the first page, it was shown
                // by loadingPopup, so no dialog is raised.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region","");
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_gridtag", params);
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        // Inflated with a null root because AlertDialog supplies the parent when
                        // setView attaches it.
                        @SuppressLint("InflateParams") final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // Not cancelable, so the user must pick Retry, Exit, Cancel or one of the
                        // two links in the custom view.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {

                                        // A fresh task is created because an AsyncTask instance
                                        // can be executed only once.
                                        obj = new GetData();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region","");
                                        String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit closes the whole activity, not just this fragment.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
                        // Replaces this fragment with FindPeopleFragment under the "favorites"
                        // back-stack name; the dialog must be dismissed here since it cannot be
                        // cancelled.
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction = (getActivity()).getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        // Same as the favorites link, but opens ShoppinglistFragment under
                        // "shoppinglist".
                        tshoppinglist.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction transaction = (getActivity()).getSupportFragmentManager().beginTransaction();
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
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region","");
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region);
                    // A stored first page was already shown by loadingPopup, so the stored copy is
                    // only replaced and the new data appears on a later visit, not now.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode();
                    }
                    // Runs after either branch, so db ends up holding the latest response for the
                    // first-page URL.
                    db.addoffline(new Contact("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang+"&region="+region, result));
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
                // EXTRA_EMAIL expects a String array, which getFeedbackEmailAddress supplies.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "_________________"
                                        + "\nException : "
                                        + e.toString()
                                        + "\nLine no : "
                                        + e.getStackTrace()[0].getLineNumber()
                                        + "\nClassname : "
                                        + this.getClass().getName().toString()
                                        + "\n\nResponse Data : "
                                        + result
                                        + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                // NEW_TASK is set on the mail intent so it can be started from this callback.
                getActivity().startActivity(
                        Intent.createChooser(
                                emailIntent,
                                "Drop us a mail to resolve this issue and improve the app!"));
                return;
            }
        }
    }

    /**
     * Same network read as GetData, but for page URLs; its result updates the footer spinner and
     * appends rows instead of building the grid.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {
            String response = null;
            BufferedReader in = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection urlConnection = null;
                InputStream content = null;
                urlConnection = (HttpURLConnection) url.openConnection();
                content = new BufferedInputStream(urlConnection.getInputStream());
                in = new BufferedReader(new InputStreamReader(content));
                StringBuffer sb = new StringBuffer("");
                String line = "";
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                response = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // On failure both the footer and first-load spinners are hidden; if db holds this
                // page, it was already appended by the scroll listener, so no dialog is raised.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region","");
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region);

                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        @SuppressLint("InflateParams") final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(textEntryView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    // Retry asks again for the same pageno and keeps loading true
                                    // so scrolling does not start a second request.
                                    public void onClick(DialogInterface ddialog, int which) {
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        obj2 = new GetData2();
                                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                        String lang = prefs.getString("lang", "");
                                        String region = prefs.getString("region","");
                                        String urls = "http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region;
                                        obj2.execute(urls);
                                        loading = true;
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    // Exit here goes back one step, unlike the first-page dialog,
                                    // which finishes the activity.
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    // Cancel undoes the page increment and reopens paging, so the
                                    // next scroll requests the same page again; for example, a
                                    // failed page 3 sets pageno back to 2, and the next scroll
                                    // asks for page 3.
                                    public void onClick(DialogInterface dialog, int which) {
                                        pageno--;
                                        loading = false;
                                    }
                                }).create();
                        conDialog.show();
                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction = (getActivity()).getSupportFragmentManager().beginTransaction();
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
                                FragmentTransaction transaction = (getActivity()).getSupportFragmentManager().beginTransaction();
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
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region","");
                    int count = db.getResponseCount("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region);

                    // A stored copy of this page was already appended by the scroll listener, so
                    // only the db entry is replaced, avoiding duplicate rows.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }
                    // Stores the response under the current pageno, which still matches the URL
                    // unless another page request changed it meanwhile.
                    db.addoffline(new Contact("http://203.0.113.10/~appserver/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/taggrid.php?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno)+"&region="+region, result));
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
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "_________________"
                                        + "\nException : "
                                        + e.toString()
                                        + "\nLine no : "
                                        + e.getStackTrace()[0].getLineNumber()
                                        + "\nClassname : "
                                        + this.getClass().getName().toString()
                                        + "\n\nResponse Data : "
                                        + result
                                        + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(
                        Intent.createChooser(
                                emailIntent,
                                "Drop us a mail to resolve this issue and improve the app!"));
                return;
            }
        }
    }

    /**
     * Clears allItems, cancels both tasks so their onPostExecute is skipped in favour of
     * onCancelled, detaches the adapter and restores the default toolbar title.
     */
    @Override
    public void onDestroy() {

        // Clearing the shared list means a later adapter starts empty instead of showing stale
        // rows.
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
        // Detaching the adapter releases the RecyclerView's hold on it and on allItems.
        if (adapter != null) {
            list.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /**
     * Returns a one-element recipient array for the feedback mail's EXTRA_EMAIL.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }
}
