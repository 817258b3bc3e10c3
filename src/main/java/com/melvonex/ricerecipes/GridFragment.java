/*
 * Shows one recipe category as a grid of recipe cards with native ads placed at fixed intervals,
 * loading pages of JSON from a server and caching each response in a local database keyed by its
 * request URL. onActivityCreated builds the grid; loadingPopup shows any cached first page at once
 * and then fetches it again with GetData, whose result asyncprocess parses into allItems and
 * resultcode displays. Scrolling near the end raises pageno and fetches the next page with
 * GetData2, which resultcode2 displays. Every load shares allItems, the adapter, the loading flag
 * and the ad counters adi and adj. addNativeExpressAds inserts ad views into the list, and
 * loadNativeExpressAd fills them one after another.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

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

public class GridFragment extends Fragment {

    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    /**
     * Stride between ad slots in allItems, so one ad view is followed by ITEMS_PER_AD - 1 recipe
     * items. It is static and reassigned in onActivityCreated from the screen size resource, so
     * every instance shares the last value set.
     */
    public static int ITEMS_PER_AD = 11;
    private static Typeface typeFace = null;
    RecyclerView list;
    RecyclerViewAdapter adapter = null;
    /**
     * Mixed list handed to RecyclerViewAdapter: it holds ItemObject recipe entries and
     * UnifiedNativeAdView ad views. Ad positions depend on the items never being reordered,
     * because new pages are only ever appended at the end.
     */
    List<Object> allItems = new ArrayList<Object>();
    /**
     * Position the ad runnable has walked to. It only grows, in steps of ITEMS_PER_AD.
     */
    int adi = 0;
    /**
     * Next index at which addNativeExpressAds will insert an ad view. It persists across pages, so
     * each call only adds slots beyond those already filled.
     */
    int adj = 0;
    /**
     * Page counter for the paged requests; the first request carries no page parameter, so the
     * first scroll-triggered request asks for page 2.
     */
    int pageno = 1;
    /**
     * Running first-page and next-page tasks, kept so they can be cancelled before a new request
     * starts or when the fragment is destroyed.
     */
    GetData obj = null;
    GetData2 obj2 = null;
    DatabaseHandler db;
    /**
     * photos through favcount are scratch fields that asyncprocess overwrites for each parsed
     * record. photos also acts as the result flag: it is left as the empty string when no record
     * was read.
     */
    String photos;
    String pid;
    String category;
    String duration;
    String calories;
    String qphotos;
    String favcount;
    View rootView;
    /**
     * True while a next-page request is pending; it stops the scroll listener from firing again
     * until resultcode2 or the cancel button clears it.
     */
    boolean loading = false;
    int totalItemCount;
    int lastVisibleItem;
    LinearLayout progressbacklin;
    ProgressBar loadprogress;
    ProgressBar loadprogress1;
    Snackbar refreshsnackbar;
    /**
     * How many items from the end the last visible position may be before the next page is
     * requested.
     */
    int visibleThreshold = 4;
    //google analytics
    private FirebaseAnalytics mFirebaseAnalytics;
    private GridLayoutManager lLayout;
    /**
     * mUrl, mTitle and mDescription describe this category page for app indexing and for the view
     * action that is started in onActivityCreated and ended in onStop.
     */
    private String mUrl;
    private String mTitle;
    private String mDescription;
    /**
     * Walks adi over the ad slots in steps of ITEMS_PER_AD, casting each slot to an ad view, and
     * then starts the ad chain at index 0. Any exception inside is swallowed, and
     * loadNativeExpressAd(0) runs only when the loop ends without throwing.
     */
    private Runnable myRunnable = new Runnable() {
        public void run() {
            try {
                // The loop tests adi against the list size, then advances adi by the stride. With
                // 23 items and a stride of 10, adi visits 0, 10 and 20 and stops at 30.
                while (adi <= allItems.size()) {
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) allItems.get(adi);
                    adi = ITEMS_PER_AD + adi;
                }
                // Starts from index 0 each time, so earlier ad slots are requested again whenever
                // a new page triggers this runnable.
                loadNativeExpressAd(0);
            } catch (Exception e) {
            }
        }
    };

    public GridFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in rootView because onActivityCreated and the snackbars look
        // up views through it.
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);
        return rootView;
    }

    /**
     * Posts the runnable to the RecyclerView's message queue, so it runs later on the UI thread
     * and not inline. If posting throws, a short toast with empty text is shown instead.
     */
    private void setUpAndLoadNativeExpressAds() {
        try {
            list.post(myRunnable);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one native ad for the ad view at index, then continues at index + ITEMS_PER_AD from
     * both the loaded and the failed callbacks. The chain ends once index reaches the list size;
     * with ads at 0, 10 and 20 in a 23-item list, it requests three ads and stops at 30.
     */
    private void loadNativeExpressAd(final int index) {
        if (index < allItems.size()) {
            Object item = allItems.get(index);
            // Every index visited must hold an ad view. Any other item throws ClassCastException,
            // which breaks the chain for the rest of the list.
            if (!(item instanceof UnifiedNativeAdView)) {
                throw new ClassCastException("Expected item at index " + index + " to be a Native"
                        + " Express ad.");
            }
            final UnifiedNativeAdView adView = (UnifiedNativeAdView) item;
            // The ad unit id comes from the native_ad_unit_content string resource. The builder
            // asks for portrait images and registers both the load and the failure callbacks
            // before build.
            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getActivity().getString(R.string.native_ad_unit_content));
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT)
                    .build();
            builder.withNativeAdOptions(adOptions);
            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                            // The ad view captured above is filled, and only then does the chain
                            // move on to the next slot.
                            populateContentAdView(nativeAd, adView);
                            // Load the next ad in the items list.
                            loadNativeExpressAd(index + ITEMS_PER_AD);
                        }
                    });
            AdLoader adLoader = builder.withAdListener(
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A Native Express ad failed to load. Load the next ad
                            // in the items list.
                            loadNativeExpressAd(index + ITEMS_PER_AD);
                        }
                    }).build();
            // The stored termsaccept value picks the request type. A value of 2 sends the npa
            // extra set to "1" through the AdMob adapter's network extras; any other value,
            // including the default 0, sends a plain request.
            Integer termsaccept = getActivity().getSharedPreferences("pref", 0).getInt("termsaccept", 0);
            if (termsaccept != 2) {
                adLoader.loadAd(new AdRequest.Builder().build());
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build());
            }
        }
    }

    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(UnifiedNativeAd nativeContentAd,
                                       UnifiedNativeAdView adView) {

        // Set other ad assets.
        adView.findViewById(R.id.contentad_call_to_action).setVisibility(android.view.View.VISIBLE);

        // The headline, image and call-to-action views are registered with the ad view first, so
        // that setNativeAd at the end can bind the ad to those asset views.
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));

        adView.setImageView(adView.findViewById(R.id.contentad_image));

        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Only the first image is shown. When the ad has no images, the image view keeps whatever
        // it already displays.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeContentAd);
    }

    /**
     * Inserts a freshly inflated ad view at adj and every ITEMS_PER_AD positions after it while
     * adj does not exceed the list size. With 20 recipes and a stride of 10, it inserts at 0 (size
     * 21), at 10 (size 22) and at 20 (size 23), then stops when adj reaches 30.
     */
    private void addNativeExpressAds() {
        while (adj <= allItems.size()) {
            final UnifiedNativeAdView adView = (UnifiedNativeAdView) getActivity().getLayoutInflater()
                    .inflate(R.layout.listview_row_ad, null);
            // Each insert shifts later items one place to the right, which is why the stride
            // counts the ad itself.
            allItems.add(adj, adView);
            adj = ITEMS_PER_AD + adj;
        }
    }

    /**
     * Sets up the layout, indexing, analytics and views, then either starts the first load or,
     * when an adapter is already held from an earlier view of this fragment, reattaches the
     * retained items and scroll listener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The screen_size_finder integer sets both the ad stride and the grid column count. Values
        // 2, 3, 4 and 5 give strides of 8, 10, 12 and 12; any other value keeps the current static
        // stride.
        int screenvalue = getResources().getInteger(R.integer.screen_size_finder);
        if (screenvalue == 2) {
            ITEMS_PER_AD = 8;
        } else if (screenvalue == 3) {
            ITEMS_PER_AD = 10;
        } else if (screenvalue == 4) {
            ITEMS_PER_AD = 12;
        } else if (screenvalue == 5) {
            ITEMS_PER_AD = 12;
        }
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        // Each position takes one grid column, ad slots included.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % ITEMS_PER_AD == 0) {
                }
                return 1;
            }
        });
        list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        // The category argument must be present and non-empty: the title below uses its first
        // character, and the URLs are built from it.
        category = getArguments().getString("category");
        // google analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bundle);

        // mUrl, mTitle and mDescription are set from the unencoded category before the space and
        // hyphen replacements further down.
        mUrl = "http://www.foodsite.example/recipes/" + category;
        mTitle = category;
        mDescription = category;

        indexRecipe();

        // Starts a view action for this page; onStop ends the same action through getAction.
        FirebaseUserActions.getInstance().start(getAction());

        db = new DatabaseHandler(getActivity());
        //findViewById
        progressbacklin = (LinearLayout) rootView.findViewById(R.id.progressbacklin);
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The bottom progress row starts hidden; loadprogress1 is left visible until a result
        // arrives.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(category.substring(0, 1).toUpperCase() + category.substring(1));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(1L, false);
        MainActivity.search.setVisibility(View.GONE);
        // Encoding happens after the title is set, so the title shows spaces. A space becomes
        // "%20" and a hyphen becomes "%27"; the refresh snackbar reverses both before it passes
        // the category on. For example, "fried rice" is sent as "fried%20rice".
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        // The adapter is still null on first creation. When the view is rebuilt, allItems and the
        // ad counters are still held, so the else branch redisplays them without a new request.
        if (adapter == null) {
            loadingPopup();
        } else {
            loadprogress1.setVisibility(View.GONE);
            Integer premiumuser = getActivity().getSharedPreferences("pref", 0).getInt("premiumuser", 0);
            if (premiumuser != 0) {
                //not loading ads
            } else {
                // adj continues from its last value, so only slots past the existing ads get new
                // ad views.
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            adapter = new RecyclerViewAdapter(getActivity(), allItems);
            list.setAdapter(adapter);
            // This scroll listener matches the one resultcode installs for a first load.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // A page is requested when the total item count is at most the last visible
                    // position plus visibleThreshold. With 30 items, a last visible position of 26
                    // gives 30 <= 30 and starts a load, while 25 does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        //load more
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        // Any earlier next-page task is cancelled before its replacement is
                        // created.
                        if (obj2 != null) {
                            obj2.cancel(true);
                        }
                        obj2 = new GetData2();
                        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                        String lang = prefs.getString("lang", "");
                        String region = prefs.getString("region", "");
                        String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                        // loading is set before the cached copy is shown, because resultcode2
                        // clears it again once the cached page is displayed.
                        loading = true;
                        int count = db.getResponseCount(urls);
                        // A cached response for this exact page URL is shown at once. The network
                        // request below still runs, and GetData2 then drops the cache entry and
                        // stores the fresh copy.
                        if (count > 0) {
                            final String data = db.getResponse(urls);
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
     * Builds the first-page URL with no page parameter. It shows any cached copy immediately
     * through asyncprocess and resultcode, then always starts GetData for a fresh copy; GetData
     * compares the two when it returns.
     */
    private void loadingPopup() {
        obj = new GetData();
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        String lang = prefs.getString("lang", "");
        String region = prefs.getString("region", "");
        String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region;
        int count = db.getResponseCount(urls);
        if (count > 0) {
            final String data = db.getResponse(urls);
            asyncprocess(data);
            resultcode();
        }
        obj.execute(urls);
    }

    /**
     * Parses the response's data array and appends one ItemObject per record to allItems. It reads
     * every element except the last: for 5 elements only indexes 0 to 3 are used. Any parse or
     * cast failure is swallowed, and records appended before the failure stay in the list.
     */
    public void asyncprocess(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            if (obj != null) {
                //Get the posts in an array
                JSONArray albumdata = (JSONArray) obj.get("data");
                // The scratch fields are reset before parsing, so photos stays empty when no
                // record is read, for example with a one-element array. resultcode checks that
                // empty value.
                photos = "";
                qphotos = "";
                pid = "";
                duration = "";
                calories = "";
                favcount = "";
                for (int j = 0; j < albumdata.length() - 1; j++) {
                    JSONObject sobj = (JSONObject) albumdata.get(j);
                    photos = (String) sobj.get("source");
                    // The image URL's size markers are rewritten from 266 by 182 to 400 by 300, in
                    // both the query-parameter form and the path form, so the larger image is
                    // requested.
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) sobj.get("qsource");
                    pid = (String) sobj.get("id");
                    duration = (String) sobj.get("duration");
                    calories = (String) sobj.get("calories");
                    favcount = (String) sobj.get("favcount");
                    // The constructor takes the fields in the order id, qsource, calories,
                    // duration, favcount, then source, which differs from the order they are read
                    // in.
                    allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Displays the first page. An empty photos means no records, so a "no matching recipe"
     * snackbar is shown; otherwise ads are added and a new adapter and scroll listener are
     * attached. If anything throws, the cached first-page response is deleted so the next open
     * does not reuse it.
     */
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            // This relies on asyncprocess having run first and set photos for this response.
            if (photos.equals("")) {
                Snackbar.make(rootView, getActivity().getString(R.string.no_matching_recipe), 0).show();
            } else {
                Integer premiumuser = getActivity().getSharedPreferences("pref", 0).getInt("premiumuser", 0);
                if (premiumuser != 0) {
                    //not loading ads
                } else {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                // A new adapter is created here, which is what later makes onActivityCreated take
                // its reuse branch instead of loading again.
                adapter = new RecyclerViewAdapter(getActivity(), allItems);
                list.setAdapter(adapter);
                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        // Same page trigger as in onActivityCreated: load once the last visible
                        // position is within visibleThreshold of the end.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            //load more
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);
                            if (obj2 != null) {
                                obj2.cancel(true);
                            }
                            obj2 = new GetData2();
                            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                            String lang = prefs.getString("lang", "");
                            String region = prefs.getString("region", "");
                            String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                            loading = true;
                            int count = db.getResponseCount(urls);
                            if (count > 0) {
                                final String data = db.getResponse(urls);
                                asyncprocess(data);
                                resultcode2();
                            }
                            obj2.execute(urls);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // The cache key is rebuilt exactly as loadingPopup builds it, so the delete hits the
            // same entry.
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
            String lang = prefs.getString("lang", "");
            String region = prefs.getString("region", "");
            int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
            }
        }
    }

    /**
     * Displays a newly appended page. The progress indicators are hidden in every case, but ads,
     * the adapter refresh and clearing loading happen only when records were parsed. With an empty
     * page, loading stays true and scrolling requests no further pages.
     */
    public void resultcode2() {
        try {
            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            if (photos.length() != 0) {
                Integer premiumuser = getActivity().getSharedPreferences("pref", 0).getInt("premiumuser", 0);
                if (premiumuser != 0) {
                    //not loading ads
                } else {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                // The existing adapter is notified instead of replaced, so the scroll position is
                // kept.
                adapter.notifyDataSetChanged();
                loading = false;
            }
        } catch (Exception e) {
            SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
            String lang = prefs.getString("lang", "");
            String region = prefs.getString("region", "");
            // The key carries the current pageno, so only this page's cache entry is removed after
            // a failure.
            int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
            if (count > 0) {
                db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
            }
        }
    }

    /**
     * Ends the view action started in onActivityCreated and dismisses any refresh snackbar still
     * showing, because that snackbar was made with an indefinite duration.
     */
    @Override
    public void onStop() {
        if (mUrl != null) {
            FirebaseUserActions.getInstance().end(getAction());
        }
        if (refreshsnackbar != null) {
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }

    /**
     * Indexes this category page under mUrl, with the category as both name and description.
     */
    private void indexRecipe() {
        Indexable recipeToIndex = new Indexable.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .setDescription(mDescription)
                .build();

        FirebaseAppIndex.getInstance().update(recipeToIndex);
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled so their results are not delivered to a destroyed fragment. An
        // exception here is only logged.
        try {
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
        // The adapter is detached and the list cleared, so held ad views and items are released
        // with the fragment.
        if(adapter != null) {
            list.setAdapter(null);
        }
        allItems.clear();
        super.onDestroy();
    }

    /**
     * A view action built from the current title and URL. Building it with the same pair in both
     * places lets onStop end the action that onActivityCreated started.
     */
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }

    /**
     * Returns a one-element array because EXTRA_EMAIL expects a string array of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@mail.example"};
    }

    /**
     * Fetches the first-page URL on a background thread and returns the body, or null on any
     * failure; onPostExecute then reconciles the result with the cache.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            //called in background thread
            BufferedReader bufferedReader = null;
            HttpURLConnection connection = null;
            try {
                // Only params[0] is used.
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(connection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuffer strbfr = new StringBuffer("");
                String line;
                // readLine drops line terminators, so the lines are joined with nothing between
                // them; for a JSON body this leaves the content unchanged.
                while ((line = bufferedReader.readLine()) != null) {
                    strbfr.append(line);
                }
                bufferedReader.close();
                String json = strbfr.toString();
                return json;
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                //do nothing
            } finally {
                // The reader may already be closed by the success path. Closing a closed
                // BufferedReader again does nothing, and any error from it is ignored.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (final Exception e) {
                        //do nothing
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // Reached after any exception; a null result is how onPostExecute tells a failure from
            // an empty body.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //called right after doInBackground is executed
            //executed on the UI thread!!
            super.onPostExecute(result);
            try {
                // A failed fetch with no cached copy shows the offline dialog. With a cached copy,
                // the page is already on screen from loadingPopup, so only the spinner is hidden.
                if(result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        // The dialog cannot be dismissed by tapping outside. Retry starts a new
                        // GetData for the same first-page URL, exit finishes the activity, and
                        // cancel goes back.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).setCancelable(false).setView(textEntryView).setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface ddialog, int whichButton) {
                                obj = new GetData();
                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                String lang = prefs.getString("lang", "");
                                String region = prefs.getString("region", "");
                                String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region;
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
                        // The dialog's two text items each pop this fragment and open another
                        // screen in frame_container on the back stack, then dismiss the dialog.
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
                }
                else {
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
                    // A cached copy means the screen already shows it. When the fresh body
                    // differs, a persistent snackbar offers a refresh instead of redrawing; in
                    // both cases the old entry is deleted, and the fresh body is stored below.
                    if (count > 0) {
                        final String data = db.getResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
                        if (!data.equals(result)) {
                            refreshsnackbar = Snackbar.make(rootView, getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE).setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The percent codes are turned back into a space and a hyphen,
                                    // because the new fragment encodes its category argument again
                                    // in onActivityCreated.
                                    category = category.replace("%20", " ");
                                    category = category.replace("%27", "-");
                                    getActivity().getSupportFragmentManager().popBackStack();
                                    Fragment fragment = new GridFragment();
                                    Bundle args = new Bundle();
                                    args.putString("category", category);
                                    fragment.setArguments(args);
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    transaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                                }
                            });
                            refreshsnackbar.show();
                        }
                        db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode();
                    }
                    //add to db
                    db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region, result));
                }
            } catch (Exception e) {
                // On any failure the user sees a toast, an exception_page event is logged, and the
                // first-page cache entry is deleted.
                Toast.makeText(getActivity(), "Sorry, Something went wrong!", Toast.LENGTH_SHORT).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle bundle = new Bundle();
                bundle.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", bundle);
                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                String lang = prefs.getString("lang", "");
                String region = prefs.getString("region", "");
                int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
                if (count > 0) {
                    db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&region=" + region);
                }
            }
        }
    }

    /**
     * Fetches one further page on a background thread, the same way GetData does. onPostExecute
     * uses the current pageno to rebuild the cache key and shows new data through resultcode2.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            //called in background thread
            BufferedReader bufferedReader = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(params[0]);
                connection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(connection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(in));
                StringBuffer strbfr = new StringBuffer("");
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    strbfr.append(line);
                }
                bufferedReader.close();
                String json = strbfr.toString();
                return json;
            } catch (final IOException e) {
                e.printStackTrace();
            } catch (final Exception e) {
                //do nothing
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (final Exception e) {
                        //do nothing
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            //called right after doInBackground is executed
            //executed on the UI thread!!
            super.onPostExecute(result);
            try {
                // On failure all three progress indicators are hidden. The offline dialog appears
                // only if this page has no cached copy, since a cached page was already shown and
                // cleared loading.
                if(result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    if (count == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bundle);
                        LayoutInflater factory = LayoutInflater.from(getActivity());
                        final View textEntryView = factory.inflate(R.layout.custom_offline_alertbox, null);
                        TextView tfavorites = (TextView) textEntryView.findViewById(R.id.item9);
                        TextView tshoppinglist = (TextView) textEntryView.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.connection_error)).setCancelable(false).setView(textEntryView).setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface ddialog, int whichButton) {
                                // Retry shows the bottom spinner again, repeats the request for
                                // the same pageno and sets loading so that scrolling does not
                                // start a second request meanwhile.
                                progressbacklin.setVisibility(View.VISIBLE);
                                loadprogress.setVisibility(View.VISIBLE);
                                obj2 = new GetData2();
                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                                String lang = prefs.getString("lang", "");
                                String region = prefs.getString("region", "");
                                String urls = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region;
                                obj2.execute(urls);
                                loading = true;
                            }
                        }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Unlike the first-page dialog, exit here goes back instead of
                                // finishing the activity.
                                getActivity().onBackPressed();
                            }
                        }).setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // closes the dialog; the next scroll asks for the page again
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
                    SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
                    String lang = prefs.getString("lang", "");
                    String region = prefs.getString("region", "");
                    int count = db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    // A cached copy of this page was already appended when the request started, so
                    // the entry is deleted without comparing, to avoid adding the same records
                    // twice. The fresh body is stored below.
                    if (count > 0) {
                        db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region);
                    } else if (count == 0) {
                        asyncprocess(result);
                        resultcode2();
                    }
                    //add to db
                    db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang + "&page=" + String.valueOf(pageno) + "&region=" + region, result));
                }
            } catch (Exception e) {
                // Besides the toast and the exception_page event, this opens an email chooser
                // prefilled with the exception, the line number of its first stack frame, this
                // class's name and the raw response body.
                Toast.makeText(getActivity(), "Sorry, Something went wrong!", Toast.LENGTH_SHORT).show();
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle bundle = new Bundle();
                bundle.putString("exception", "exception");
                mFirebaseAnalytics.logEvent("exception_page", bundle);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                // The subject is the app's label, read from the application info.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "_________________\nException : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                getActivity().startActivity(Intent.createChooser(emailIntent, "Drop us a mail to resolve this issue and improve the app!"));
            }
        }
    }
}
