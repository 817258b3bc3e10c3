/*
 * Drives MainActivity's home screen, its cached server answers, its start-up error and the search
 * box, checking what shows and which fragment ends up on top. Several tests run startHome once and
 * finish it so the home answer is cached under homeUrl, then rewrite that row and start a new
 * activity to see how the cache and a fresh answer are combined. startOffline brings the app up
 * with the server unreachable and returns once the connection dialog exists. Search tests work
 * through MainActivity.search, a static field holding the search view with its title and edit box.
 * Reachability is restored after every test.
 */
package com.melvonex.ricerecipes;

import static com.melvonex.ricerecipes.AppDriver.shown;
import static com.melvonex.ricerecipes.AppDriver.startHome;
import static com.melvonex.ricerecipes.AppDriver.tap;
import static com.melvonex.ricerecipes.AppDriver.top;
import static com.melvonex.ricerecipes.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Home, the offline cache and its errors, and search, driven from MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSearchTest {

    @After
    public void serverBackUp() {
        AppDriver.serverReachable(true);
    }


    @Test
    public void homeShowsTheServersHomeAndOpensItsScreens() throws Exception {
        MainActivity activity = startHome();
        // Home shows the slider, the seasonal buttons and the recommended row.
        assertNotNull("slider", shown(activity, "Kitchen Stories"));
        assertNotNull("seasonal button", shown(activity, "Monsoon"));
        assertNotNull("recommended row", shown(activity, "Recommended for you"));

        // Category labels show in capitals; tapping one opens its grid.
        tap(activity, "FRIED RICE");
        AppDriver.waitForScreen(activity, GridFragment.class, "Egg Fried Rice");

        // The Up item in the action bar returns to home.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppDriver.settle();
        tap(activity, "Winter");
        AppDriver.waitForScreen(activity, SeasonalGridFragment.class, "Ginger Congee");

        activity.onBackPressed();
        AppDriver.settle();
        tap(activity, "Kitchen Stories");
        AppDriver.waitForScreen(activity, VideosGridFragment.class, "The story of basmati");

        // This back only returns from the stories grid to home, so the activity keeps running; a
        // back on home itself finishes it.
        activity.onBackPressed();
        AppDriver.settle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue("back on home leaves the app", activity.isFinishing());
    }

    static String homeUrl() {
        // The home request carries the device's ANDROID_ID, so the cache key is rebuilt from the
        // same setting to match the app's own request.
        String androidId = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        return "http://203.0.113.10/~appuser/recipes2/commoncodes/newcategories3.php?userid=" + androidId + "&appname=ricerecipes&lang=&region=";
    }

    @Test
    public void aCachedHomeShowsWhileTheServerIsDown() throws Exception {
        // Running the app once caches the home answer, which the test then trims.
        startHome().finish();
        // fewer categories than the home's second ad slot
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        JSONObject home = new JSONObject(db.getResponse(homeUrl()));
        JSONArray categories = home.getJSONArray("data");
        // Keeps three categories: indices 0 and 1 and the last one.
        JSONArray few = new JSONArray().put(categories.get(0)).put(categories.get(1)).put(categories.get(categories.length() - 1));
        db.deleteResponse(homeUrl());
        // Replaces the cached row, since the cache keeps one answer per URL.
        db.addoffline(new Contact(homeUrl(), home.put("data", few).toString()));
        AppDriver.serverReachable(false);
        // Set as in startOffline, so the new activity goes straight to the home screen.
        AppDriver.prefs("welcome_done", 1);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("cached categories", () -> shown(again, "BIRYANI") != null);
        AppDriver.settle();
        // With a cached answer to show, an unreachable server brings up no connection dialog.
        assertNull("no connection error", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aChangedAnswerOffersToRefresh() throws Exception {
        startHome().finish();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Renames one category in the cached answer; it shows in capitals as OLD CATEGORY, so the
        // server's answer now differs from the cache.
        String older = db.getResponse(homeUrl()).replace("\"Biryani\"", "\"Old Category\"");
        db.deleteResponse(homeUrl());
        db.addoffline(new Contact(homeUrl(), older));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The cached home is drawn first; the differing fresh answer then brings up the refresh
        // offer.
        waitUntil("the cached home", () -> shown(activity, "OLD CATEGORY") != null);
        waitUntil("the new-content offer", () -> shown(activity, "New content is available") != null);
        tap(activity, "Refresh");
        waitUntil("the new home", () -> shown(activity, "BIRYANI") != null);
        // After the refresh, only the server's version of the category remains.
        assertNull(shown(activity, "OLD CATEGORY"));
    }

    /** Starts the app with nothing cached and the server down; returns once the connection error shows. */
    static MainActivity startOffline() throws Exception {
        AppDriver.startServer();
        AppDriver.serverReachable(false);
        AppDriver.prefs("welcome_done", 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for any alert dialog; callers take the latest one as the connection error.
        waitUntil("the connection error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    @Test
    public void withNothingCachedAndTheServerDownTheConnectionErrorOffersRetry() throws Exception {
        MainActivity activity = startOffline();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers Retry, Exit and Cancel on its positive, negative and neutral buttons.
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        // With the server back, Retry loads the home screen.
        AppDriver.serverReachable(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("home after retry", () -> shown(activity, "BIRYANI") != null);
    }

    @Test
    public void theConnectionErrorLeadsToTheShoppingList() throws Exception {
        MainActivity activity = startOffline();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's own view holds a Shopping List link, which opens the shopping list as the
        // single back-stack entry.
        AppDriver.tap(dialog.getWindow().getDecorView(), "Shopping List");
        assertTrue(top(activity) instanceof ShoppinglistFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    static EditText openSearch(MainActivity activity) {
        // Clicking the title opens the search box, and settling lets the view set itself up before
        // the edit box is returned.
        MainActivity.search.findViewById(android.R.id.title).performClick();
        AppDriver.settle();
        return (EditText) MainActivity.search.findViewById(android.R.id.edit);
    }

    @Test
    public void searchPredictsStoresHistoryAndOpensTheResults() throws Exception {
        MainActivity activity = startHome();
        EditText box = openSearch(activity);
        // Typing three letters fetches predictions into the search view.
        box.setText("Egg");
        waitUntil("predictions", () -> shown(MainActivity.search, "Egg Fried Rice") != null);

        // a prediction is a whole recipe name: a search of several words
        tap(MainActivity.search, "Egg Fried Rice");
        // The results grid must list the predicted recipe before it is tapped.
        waitUntil("the recipe in the results", () -> top(activity) instanceof GridDeeplinkFragment
                && shown(top(activity).getView(), "Egg Fried Rice") != null);
        tap(top(activity).getView(), "Egg Fried Rice");
        AppDriver.waitForScreen(activity, DetailsSearchFragment.class, "3 egg");

        // Two backs go from the details to the results, then from the results to home.
        activity.onBackPressed();
        activity.onBackPressed();
        AppDriver.settle();
        openSearch(activity);
        // The search made above now appears in the history when the box reopens.
        waitUntil("the history", () -> shown(MainActivity.search, "Egg Fried Rice") != null);
        tap(MainActivity.search, "Egg Fried Rice");
        waitUntil("the history's results", () -> top(activity) instanceof GridDeeplinkFragment
                && shown(top(activity).getView(), "Egg Fried Rice") != null);
    }

    @Test
    public void aSearchWithNoResultSaysSoAndResultsPageOnScroll() throws Exception {
        MainActivity activity = startHome();
        EditText box = openSearch(activity);
        box.setText("zzzz");
        // The IME search action submits the query; nothing matches, so the no-result text shows.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil("no result", () -> shown(activity, "No result found") != null);

        activity.onBackPressed();
        AppDriver.settle();
        box = openSearch(activity);
        box.setText("rice");
        // Held before submitting, so the results' first page waits for cancelAFailedPage.
        List<Runnable> held = AppDriver.holdTasks();
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridsTest.cancelAFailedPage(activity, held);
        AppDriver.waitForScreen(activity, GridDeeplinkFragment.class, "Hyderabadi Chicken Biryani");
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.list);
        // The first page's size is recorded so the wait can tell when the second page has been
        // added.
        int firstPage = list.getAdapter().getItemCount();
        list.scrollBy(0, 100000);
        waitUntil("second page", () -> list.getAdapter().getItemCount() > firstPage);
    }

    @Test
    public void aVoiceSearchOpensTheResults() throws Exception {
        MainActivity activity = startHome();
        ArrayList<String> heard = new ArrayList<>();
        heard.add("paella");
        // Delivers a recognizer result with request code 100 and RESULT_OK to the top fragment;
        // the heard phrase is searched and its results grid opens.
        top(activity).onActivityResult(100, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        AppDriver.waitForScreen(activity, GridDeeplinkFragment.class, "Seafood Paella");
    }
}
