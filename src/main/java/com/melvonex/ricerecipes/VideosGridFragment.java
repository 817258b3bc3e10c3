/*
 * Shows a grid of video stories that loads page by page from a JSON endpoint, and caches each
 * response in DatabaseHandler under its request URL. On first display, loadingPopup shows any
 * cached first page at once through asyncprocess and resultcode. GetData then fetches that page
 * again; a changed response offers a refresh snackbar, and the stored copy is replaced. Scrolling
 * near the end of the grid raises pageno and runs the same cache-then-fetch path through GetData2
 * and resultcode2, with the loading flag holding back further page requests until a page yields
 * items. asyncprocess appends to the shared allItems list that the adapter displays, and leaves
 * the last parsed item's fields behind so the result methods can tell whether anything arrived.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

public class VideosGridFragment extends Fragment {

    /**
     * Static, so every instance shares whichever font was loaded most recently; it is reloaded
     * each time onActivityCreated runs.
     */
    private static Typeface typeFace = null;
    RecyclerView list;
    private GridLayoutManager lLayout;
    LinearLayout progressbacklin;
    ProgressBar loadprogress,loadprogress1;
    RecyclerViewAdapterVideo adapter = null;
    /**
     * Backing list for the adapter. asyncprocess only appends to it, so each page lands after the
     * previous ones. It outlives view recreation and is emptied only in onDestroy.
     */
    List<Object> allItems = new ArrayList<Object>();
    /**
     * Hold the fields of the most recently parsed item. resultcode and resultcode2 test storyurl
     * to tell whether the last parse produced at least one item.
     */
    String storyurl,storyimgurl,storytitle,storydesc,auther,autherimg,storytype;
    /**
     * Counter for scroll-driven requests. The first page is fetched without a page parameter, and
     * each scroll trigger increments this before building its URL, so the first extra request asks
     * for page 1.
     */
    int pageno = 0;
    int lastVisibleItem,totalItemCount;
    View rootView;
    /**
     * Kept so onDestroy can cancel the first-page task and the latest further-page task.
     */
    GetData obj = null;
    GetData2 obj2 = null;
    Button btnLoadMore;
    /**
     * True while a further page is pending. It is set before each request and reset only by
     * resultcode2 when that page yielded items, so a page with no items leaves it true and
     * scrolling stops asking for more.
     */
    boolean loading = false;
    /**
     * How close the last visible position may come to the item count before the next page is
     * requested.
     */
    int visibleThreshold = 4;
    DatabaseHandler db;
    Snackbar refreshsnackbar;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onActivityCreated looks its views up here and the refresh
        // snackbar is anchored to it.
        rootView = inflater.inflate(R.layout.fragment_videorecycler, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int screensize;   // grid column count depends on the screen size
        // With a screen_size_finder value of 2 or less the grid has one column; otherwise it has
        // one column fewer than the value, so 4 gives 3 columns.
        if(getResources().getInteger(R.integer.screen_size_finder) <= 2){screensize = 1;}
        else{screensize = getResources().getInteger(R.integer.screen_size_finder) - 1;}


        lLayout = new GridLayoutManager(getActivity(), screensize);
        list = (RecyclerView) rootView.findViewById(R.id.list);
        // Tells RecyclerView that adapter changes won't change its own size, so appending pages
        // doesn't force it to re-measure itself.
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Records one analytics event each time the view is set up.
        Bundle params = new Bundle();
        params.putString("videospage", "videospage");
        mFirebaseAnalytics.logEvent("videospage", params);


        db = new DatabaseHandler(getActivity());
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The bottom progress views stay hidden until a further page is requested; loadprogress1
        // stays visible until the first result is handled.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.kitchen_stories));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // search is a static view on MainActivity, hidden while this grid is shown.
        MainActivity.search.setVisibility(View.GONE);

        /* * * * * * * * * * * * ** * * * CUSTOM FONT FOR THE APP * * * * * */
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        FloatingActionButton buttonfloat = (FloatingActionButton) rootView.findViewById(R.id.buttonFloat);
        // Opens VideosBookmarkGridFragment and adds it to the back stack, so Back returns to this
        // grid.
        buttonfloat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new VideosBookmarkGridFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.frame_container, fragment, "videosgrid").addToBackStack("videosgrid").commit();
            }
        });


        // A null adapter means this instance has not shown any items yet, so the first page is
        // loaded. Otherwise the view is being recreated and the kept allItems are shown again
        // without refetching.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);
            // A new adapter is needed because the RecyclerView belongs to the freshly inflated
            // view; it wraps the same list, so earlier pages reappear.
            adapter = new RecyclerViewAdapterVideo(getActivity(), allItems);
            list.setAdapter(adapter);

            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    super.onScrolled(recyclerView, dx, dy);


                    // With 20 items and the last visible position at 16, 20 <= 16 + 4 holds, so
                    // the next page is requested; at position 15 it does not.
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // Cancels any older further-page task so that only the newest request's
                        // result is acted on.
                        if (obj2 != null) {obj2.cancel(true);}
                        obj2 = new GetData2();
                        SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                        String lang = settings.getString("lang", "");
                        // The same string serves as the database key, so the cache check and
                        // GetData2 must build it from the same lang and pageno.
                        String urls = "http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno);

                        // show the cached response first, if any
                        loading = true;
                        // A cached page is shown immediately. GetData2 then only refreshes the
                        // stored copy and doesn't add the page a second time.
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
     * Builds the first-page URL, renders any cached copy of it straight away, and then always
     * starts a network fetch. GetData's result decides whether the cached view is kept or the
     * fresh data is rendered.
     */
    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
        String lang = settings.getString("lang", "");
        String urls = "http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang;
        // show the cached response first, if any
        int count = db.getResponseCount(urls);
        if (count > 0) {
            String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();
        }
        // Runs even when a cached copy was shown, so the stored response can be compared with the
        // server's and replaced.
        obj.execute(urls);
    }

    /**
     * Expects an object whose "data" array holds objects with seven string fields. The first
     * missing key or non-string value ends parsing silently, and the items added before it stay in
     * allItems.
     */
    public void asyncprocess(String data) {
        try {

            JSONObject object = new JSONObject(data);
            JSONArray albumdata = (JSONArray) object.get("data");
            // These resets run only after the JSON object and its data array have been read, so
            // input that fails earlier leaves the previous item's values in place.
            storyurl = "";
            storyimgurl = "";
            storytitle = "";
            storydesc = "";
            auther ="";
            autherimg ="";
            storytype ="";
            // The loop stops one short of the array length: with 5 entries, indexes 0 to 3 become
            // items. An array of one entry yields none, and storyurl stays empty.
            for (int j = 0; j < albumdata.length() - 1; j++) {
                JSONObject sobj = (JSONObject) albumdata.get(j);

                storyurl = (String) sobj.get("storyurl");
                storyimgurl = (String) sobj.get("storyimgurl");
                storytitle = (String) sobj.get("storytitle");
                storydesc = (String) sobj.get("storydesc");
                auther = (String) sobj.get("auther");
                autherimg = (String) sobj.get("autherimg");
                storytype = (String) sobj.get("storytype");

                allItems.add(new ItemObjectVideo(storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype));

            }
        } catch (Exception e) {
        }
    }


    /**
     * Handles the first page. It hides the main spinner, then either reports that nothing matched
     * or attaches the adapter together with the scroll listener that drives paging.
     */
    public void resultcode() {
        try {

            loadprogress1.setVisibility(View.GONE);

            // Empty after asyncprocess means no item was parsed from the data array.
            if (storyurl.equals("")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_matching_recipe), Toast.LENGTH_LONG).show();
            } else {

                adapter = new RecyclerViewAdapterVideo(getActivity(), allItems);
                list.setAdapter(adapter);

                // Same paging logic as the listener in onActivityCreated; it is added here because
                // this path runs the first time items are shown.
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);


                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (obj2 != null) {obj2.cancel(true);}
                            obj2 = new GetData2();
                            SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                            String lang = settings.getString("lang", "");
                            String urls = "http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno);

                            // show the cached response first, if any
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
        } catch (Exception e1) {
            // A failure while showing the first page removes its cached copy, so the next visit
            // does not render that stored response again.
            SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
            String lang = settings.getString("lang", "");
            int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
            }
        }
    }


    /**
     * Handles a further page. It hides all progress views and, only when the page added items,
     * refreshes the grid and lets scrolling request the next page.
     */
    public void resultcode2() {
        try {

            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);

            if (storyurl.length() != 0) {

                // Items were appended to the list the adapter already holds, so a change
                // notification is enough to show them.
                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception e) {
            // On failure, the cached copy of the current page is removed, keyed by the present
            // pageno.
            SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
            String lang = settings.getString("lang", "");
            int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno));
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno));
            }
        }
    }

    /**
     * Fetches the first page off the main thread and handles the result on it: it shows an offline
     * dialog, offers a refresh when the cached copy is out of date, or renders fresh data when
     * nothing was cached.
     */
    public class GetData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;
            try {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Lines are joined without separators, which keeps the JSON valid because line
                // breaks between tokens carry no meaning in it.
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();

                return stringBuffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception f) {
            } finally {
                // The reader is closed again here on every exit path; any error from that close is
                // ignored.
                if (urlConnection != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception f) {
                    }
                }
            }
            // Reached on any failure; null tells onPostExecute that the request did not succeed.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = settings.getString("lang", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
                    // The dialog appears only when no cached copy has already been rendered; with
                    // a cached copy the user keeps seeing it and no error is shown.
                    if (count == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_notification", params);

                        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog;
                        conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).
                                setCancelable(false).setView(textEntryView).
                                setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {
                                        // A fresh GetData is needed because an AsyncTask instance
                                        // can be executed only once.
                                        obj = new GetData();
                                        SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                                        String lang = settings.getString("lang", "");
                                        String urls = "http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang;
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        obj.execute(urls);
                                    }
                                }).
                                setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit closes the whole activity, while the neutral button
                                        // only goes back one step.
                                        getActivity().finish();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                       getActivity().onBackPressed();
                                    }

                                })
                                .create();
                        conDialog.show();

                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // Pops this grid off the back stack before opening the other
                                // screen, so Back from there does not return to the failed grid.
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment =  new FindPeopleFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites")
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
                                Fragment fragment =  new ShoppinglistFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist")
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

                    SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = settings.getString("lang", "");
                    // A cached copy exists only when loadingPopup already rendered it, so the
                    // fresh result is compared with it instead of being rendered.
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
                    if (count > 0) {
                        String data = db.getResponse("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
                        // When the server's data differs, the grid keeps showing the cached items
                        // and the indefinite snackbar offers a reload.
                        if (!data.equals(result)) {
                            refreshsnackbar = Snackbar.make(rootView, getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The refresh replaces this grid with a new instance,
                                            // whose loadingPopup finds the response stored below
                                            // and renders it.
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment2 =  new VideosGridFragment();
                                            FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
                                            transaction2.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                            transaction2.replace(R.id.frame_container, fragment2, "videosgrid").addToBackStack("videosgrid").commit();

                                        }
                                    });
                            refreshsnackbar.show();
                        }
                        // Deleting before the add below keeps at most one stored response per URL.
                        db.deleteResponse("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
                    } else if (count == 0) {
                        // Nothing was shown from the cache, so the fresh response is parsed and
                        // rendered now.
                        asyncprocess(result);
                        resultcode();
                    }
                    // Stores the fresh response on both paths, so the next visit renders it first.
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang, result));
                }
            } catch (Exception e) {

                // Any exception while handling the result, including a detached activity, ends up
                // here. The cached first page is dropped so it isn't reused next time.
                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);

                SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                String lang = settings.getString("lang", "");
                int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
                if (count > 0) {
                    db.deleteResponse("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang);
                }
            }

        }
    }

    @Override
    public void onStop() {

        // The snackbar is indefinite, so it is dismissed here; otherwise it could remain after the
        // grid is gone.
        if (refreshsnackbar != null) {
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy(){
        // Emptying the list means a recreated fragment starts from an empty grid.
        allItems.clear();
        try {
            // cancel(true) also interrupts a task still running its network read, and a cancelled
            // task does not deliver onPostExecute.
            if (obj != null) {
                obj.cancel(true);
            }
            if (obj2 != null) {
                obj2.cancel(true);
            }

        }
        catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        loadprogress.setVisibility(View.GONE);
        if(adapter != null) {
            // Detaching the adapter stops the RecyclerView from holding on to the adapter and its
            // items.
            list.setAdapter(null);
        }

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }



    /**
     * Same fetch as GetData, but for a further page. The cache key includes pageno, so results are
     * filed under the page number current when onPostExecute runs.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            URL url;
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;
            try {
                url = new URL(params[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();

                return stringBuffer.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception f) {
            } finally {
                if (urlConnection != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception f) {
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = settings.getString("lang", "");
                    // A cached copy of this page means resultcode2 has already shown it, so the
                    // error dialog is skipped.
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno));
                    if (count == 0) {

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", params);


                        View textEntryView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog;
                        conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).
                                setCancelable(false).setView(textEntryView).
                                setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface ddialog, int which) {
                                        progressbacklin.setVisibility(View.VISIBLE);
                                        loadprogress.setVisibility(View.VISIBLE);
                                        // Retries the same pageno, because the failed page's
                                        // number was never rolled back. Setting loading keeps
                                        // scrolling from starting another request meanwhile.
                                        obj2 = new GetData2();
                                        SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                                        String lang = settings.getString("lang", "");
                                        String urls = "http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno);

                                        obj2.execute(urls);
                                        loading = true;
                                    }
                                }).
                                setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Unlike the first-page dialog, Exit here only goes back
                                        // and doesn't finish the activity.
                                        getActivity().onBackPressed();
                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Rolls the page back so the next scroll asks again for
                                        // the page that failed: if page 3 failed, pageno drops to
                                        // 2, and the next trigger raises it to 3.
                                        pageno--;
                                        loading = false;
                                        }
                                })
                                .create();
                        conDialog.show();



                        tfavorites.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment =  new FindPeopleFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "favorites")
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
                                Fragment fragment =  new ShoppinglistFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,R.anim.enter_from_left, R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment, "shoppinglist")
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
                    SharedPreferences settings = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                    String lang = settings.getString("lang", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno));
                    // A cached copy of this page was already appended when scrolling triggered, so
                    // the fresh result only replaces the stored copy and is not added again.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno));
                    } else if (count == 0) {
                        // Nothing from the cache was shown for this page, so the fresh result is
                        // parsed, appended and displayed.
                        asyncprocess(result);
                        resultcode2();
                    }
                    db.addoffline(new Contact("http://203.0.113.10/~appdata/recipevideos/videosgrid.php?lang=" + lang + "&page=" + String.valueOf(pageno), result));
                }
            } catch (Exception e) {

                Toast.makeText(getActivity(),"Oops! Something went wrong, Try again later!", Toast.LENGTH_LONG).show();

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                params.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", params);


                // Besides the toast and analytics event, opens a chooser for an email prefilled
                // with the exception, its top stack frame's line number, this task's class name
                // and the raw response.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());

                // The subject is the application's label, read from its label resource.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));

                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        "_________________\n" + "Exception : " + e.toString() + "\n" +
                                "Line no : " + e.getStackTrace()[0].getLineNumber() + "\n" +
                                "Classname : " + getClass().getName().toString() + "\n\n" +
                                "Response Data : " +result+ "\n\n" +
                                "Please leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");


                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }

    /**
     * Returned as an array because the EXTRA_EMAIL extra expects a String array of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[] { "feedback@example.com" };
    }
}
