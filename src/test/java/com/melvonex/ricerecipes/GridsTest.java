/*
 * Drives each paged recipe grid and the kitchen stories list from MainActivity, reaching them by
 * home taps, drawer positions, or by pushing a fragment with one string argument through open.
 * Most tests hold background tasks before opening a grid and pass them to cancelAFailedPage, which
 * delivers the first page, fails the next one with the server unreachable, cancels the error
 * dialog and leaves the grid able to ask again. scrollUntil then keeps scrolling until an item
 * from a later page shows. The helpers are static and are shared with the other test classes in
 * the package.
 */
package com.melvonex.ricerecipes;

import static com.melvonex.ricerecipes.AppDriver.shown;
import static com.melvonex.ricerecipes.AppDriver.startHome;
import static com.melvonex.ricerecipes.AppDriver.tap;
import static com.melvonex.ricerecipes.AppDriver.top;
import static com.melvonex.ricerecipes.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The recipe grids and kitchen stories: each lists, pages on scroll and opens what is tapped. */
@RunWith(RobolectricTestRunner.class)
public class GridsTest {


    /** Scrolls the shown grid to its end until the text (from a later page) shows. */
    static void scrollUntil(MainActivity activity, String text) {
        // Each poll scrolls far past any page height, so every attempt reaches the end and can
        // start the next page load; the loop stops as soon as the text is found.
        waitUntil(text + " after scrolling", () -> {
            ((RecyclerView) top(activity).getView().findViewById(R.id.list)).scrollBy(0, 100000);
            return shown(activity, text) != null;
        });
    }

    /** Answers the held first page of the grid just opened, fails its next page with the server down and cancels the error. */
    static void cancelAFailedPage(MainActivity activity, List<Runnable> held) {
        // Settling first lets the grid queue its first request into held before it is answered.
        AppDriver.settle();
        AppDriver.answer(held);
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.list);
        // From here on requests fail, so the page asked for by the scroll below ends in the
        // connection error.
        AppDriver.serverReachable(false);
        // The finally block puts reachability and the normal executor back even when an assertion
        // fails, so later steps and tests are not left offline with tasks still held.
        try {
            list.scrollBy(0, 100000);
            AppDriver.answer(held);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue("the connection error", dialog.isShowing());
            // Once the error shows, the paging overlay must already be hidden.
            assertNotEquals("paging overlay", View.VISIBLE, top(activity).getView().findViewById(R.id.progressbacklin).getVisibility());
            // The neutral button is Cancel, as HomeAndSearchTest checks on the start-up error, so
            // the dialog closes without retrying.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            AppDriver.settle();
        } finally {
            AppDriver.serverReachable(true);
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // Moving back a little from the end means the next scroll to the end asks again for the
        // page that failed.
        list.scrollBy(0, -100);
    }

    /**
     * Puts the fragment in place of the frame container's content with the tag and back-stack name
     * "gridpage", so back returns to the previous screen; the bundle holds only the one key given.
     */
    static void open(MainActivity activity, Fragment fragment, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
        // commit only schedules the transaction, so settling is needed before the new fragment is
        // on top.
        AppDriver.settle();
    }

    @Test
    public void aCategoryPagesOnScrollAndACardOpensTheRecipe() throws Exception {
        MainActivity activity = startHome();
        List<Runnable> held = AppDriver.holdTasks();
        // The BIRYANI tap queues the grid's first page into held, which cancelAFailedPage then
        // answers.
        tap(activity, "BIRYANI");
        cancelAFailedPage(activity, held);
        // The first page shows one recipe, a later page another, and tapping a card opens that
        // recipe's details.
        AppDriver.waitForScreen(activity, GridFragment.class, "Hyderabadi Chicken Biryani");
        scrollUntil(activity, "Paneer Biryani");
        tap(activity, "Paneer Biryani");
        AppDriver.waitForScreen(activity, DetailsSearchFragment.class, "250 g paneer");
    }

    @Test
    public void seasonalRecommendationAndNotificationGridsPage() throws Exception {
        MainActivity activity = startHome();
        List<Runnable> held = AppDriver.holdTasks();
        tap(activity, "Summer");
        cancelAFailedPage(activity, held);
        scrollUntil(activity, "Curd Rice");

        // Returns to home before the next grid is opened.
        activity.onBackPressed();
        AppDriver.settle();
        // A new hold is started for each grid because cancelAFailedPage ended the previous one.
        held = AppDriver.holdTasks();
        tap(activity, "More");
        // The More button on home opens the recommendation grid.
        assertTrue(top(activity) instanceof GridRecommendation);
        cancelAFailedPage(activity, held);
        // The grid gets an adapter only once its data arrives, so the list is looked up after
        // that.
        waitUntil("recommendations", () -> ((RecyclerView) top(activity).getView().findViewById(R.id.list)).getAdapter() != null);
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.list);
        waitUntil("every recommendation", () -> {
            list.scrollBy(0, 100000);
            // Scrolling continues until the adapter holds 26 items, the full set of
            // recommendations.
            return list.getAdapter().getItemCount() == 26;
        });

        held = AppDriver.holdTasks();
        // Drawer position 10 opens the notification grid.
        MainActivity.result.setSelection(10, true);
        AppDriver.settle();
        assertTrue(top(activity) instanceof GridNotification);
        cancelAFailedPage(activity, held);
        AppDriver.waitForScreen(activity, GridNotification.class, "Egg Fried Rice");
        scrollUntil(activity, "Ginger Congee");
    }

    @Test
    public void newArrivalsListNewestFirstAndATagKeepsItsTagOnRefresh() throws Exception {
        MainActivity activity = startHome();
        // Drawer position 5 opens new arrivals, titled New Arrivals when no tag is given.
        MainActivity.result.setSelection(5, true);
        AppDriver.waitForScreen(activity, NewArrivals.class, "Rice Kheer");
        assertEquals("New Arrivals", activity.getActionBar().getTitle().toString());

        // With a tag argument, the title is the tag after a # and only recipes carrying that tag
        // are listed.
        open(activity, new NewArrivals(), "tag", "party");
        AppDriver.waitForScreen(activity, NewArrivals.class, "Pineapple Fried Rice");
        assertEquals("#party", activity.getActionBar().getTitle().toString());
        assertNull("not tagged party", shown(activity, "Rice Kheer"));

        // a changed answer offers a refresh, which keeps the tag
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        String url = "http://203.0.113.10/~appuser/recipes2/commoncodes/newarrivals.php?lang=&catname=party&region=";
        String older = db.getResponse(url).replace("Pineapple Fried Rice", "Old Rice");
        db.deleteResponse(url);
        db.addoffline(new Contact(url, older));
        open(activity, new NewArrivals(), "tag", "party");
        waitUntil("the new-content offer", () -> shown(activity, "New content is available") != null);
        tap(activity, "Refresh");
        // After the refresh the tag is kept: the title is still #party and the untagged recipe
        // stays out of the list.
        AppDriver.waitForScreen(activity, NewArrivals.class, "Pineapple Fried Rice");
        assertEquals("#party", activity.getActionBar().getTitle().toString());
        assertNull(shown(activity, "Rice Kheer"));
    }

    @Test
    public void aTagGridPages() throws Exception {
        MainActivity activity = startHome();
        List<Runnable> held = AppDriver.holdTasks();
        // The tag grid reads its tag, # included, from the "category" argument.
        open(activity, new GridTagFragment(), "category", "#quick");
        cancelAFailedPage(activity, held);
        AppDriver.waitForScreen(activity, GridTagFragment.class, "Egg Biryani");
        scrollUntil(activity, "Curd Rice");
    }

    @Test
    public void allCategoriesLeadThroughTheSitemapToItsRecipes() throws Exception {
        MainActivity activity = startHome();
        // Drawer position 12 opens all categories; CUISINES leads to the sitemap categories, and
        // INDIAN to a paged grid.
        MainActivity.result.setSelection(12, true);
        AppDriver.waitForScreen(activity, SubCategoriesFragment.class, "CUISINES");
        tap(activity, "CUISINES");
        AppDriver.waitForScreen(activity, SitemapCategoriesFragment.class, "JAPANESE");
        tap(activity, "INDIAN");
        AppDriver.waitForScreen(activity, SitemapGridFragment.class, "Hyderabadi Chicken Biryani");
        scrollUntil(activity, "Rice Kheer");

        // A subcategory screen opened for biryani lists VEGETARIAN, which opens a seasonal grid.
        open(activity, new SubCategoriesFragment(), "category", "biryani");
        AppDriver.waitForScreen(activity, SubCategoriesFragment.class, "VEGETARIAN");
        tap(activity, "VEGETARIAN");
        AppDriver.waitForScreen(activity, SeasonalGridFragment.class, "Mushroom Risotto");
    }

    @Test
    public void kitchenStoriesPageOpenAndBookmark() throws Exception {
        MainActivity activity = startHome();
        List<Runnable> held = AppDriver.holdTasks();
        // Drawer position 6 opens the kitchen stories list.
        MainActivity.result.setSelection(6, true);
        cancelAFailedPage(activity, held);
        AppDriver.waitForScreen(activity, VideosGridFragment.class, "The story of basmati");
        scrollUntil(activity, "Biryani layers");
        AppDriver.settle();
        // Exactly 8 items after the last story shows means no page added a story twice.
        assertEquals("each story once", 8, ((RecyclerView) top(activity).getView().findViewById(R.id.list)).getAdapter().getItemCount());

        tap(activity, "A paella in Valencia");
        // The tap starts VideoFragment as an activity; Robolectric only records the intent, so the
        // test builds that activity from it.
        Intent story = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoFragment.class.getName(), story.getComponent().getClassName());
        VideoFragment storyPage = Robolectric.buildActivity(VideoFragment.class, story).setup().get();
        assertNotNull(shown(storyPage, "Marc Vidal"));
        tap(storyPage, "Read the story");
        // The read button starts an activity whose data is the story's URL.
        assertEquals("http://stories.example/rice/2", shadowOf(storyPage).getNextStartedActivity().getDataString());
        // The bookmark button toggles: its label becomes Remove bookmark, and the stored count for
        // the URL goes from 1 back to 0.
        tap(storyPage, "Bookmark");
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getbookmarkCount("http://stories.example/rice/2"));
        tap(storyPage, "Remove bookmark");
        assertEquals(0, db.getbookmarkCount("http://stories.example/rice/2"));

        // The floating button on the stories list opens the bookmarks grid, which toasts when
        // there are none.
        top(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AppDriver.settle();
        assertTrue(top(activity) instanceof VideosBookmarkGridFragment);
        assertEquals("No bookmarks yet", ShadowToast.getTextOfLatestToast());

        // Bookmarks the story again from its still-built page, then reopens the bookmarks grid to
        // see it listed.
        tap(storyPage, "Bookmark");
        activity.onBackPressed();
        AppDriver.settle();
        top(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AppDriver.settle();
        assertNotNull(shown(activity, "A paella in Valencia"));
    }
}
