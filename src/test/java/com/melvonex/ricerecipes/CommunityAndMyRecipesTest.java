/*
 * Drives MainActivity through the chef community wall, a recipe's Reviews screen and My recipes,
 * checking toasts, the posted text and where each tap leads. Sign-in is mimicked by writing the
 * display-name and photo prefs, and the e-mail pref decides whether adding a recipe succeeds.
 * Screens are reached from startHome by selecting drawer positions on MainActivity.result: 8 for
 * the wall, 9 for My recipes. The paging test holds background tasks so that one page request can
 * be failed while the server is unreachable, and reachability is restored after every test.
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

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Reviews, the chef community wall, and the user's own recipes. */
@RunWith(RobolectricTestRunner.class)
public class CommunityAndMyRecipesTest {

    /**
     * Runs after each test, including one that fails partway, so a test that left the server
     * unreachable cannot make the next test start offline.
     */
    @After
    public void serverBackUp() {
        // Reachability is global state shared by all tests in the run, so it must be put back here
        // rather than inside each test.
        AppDriver.serverReachable(true);
    }

    /**
     * Writes into an EditText of the fragment on top; a view of another type under that id throws
     * ClassCastException, and a missing id throws NullPointerException.
     */
    static void type(MainActivity activity, int id, String text) {
        ((EditText) top(activity).getView().findViewById(id)).setText(text);
    }

    /** What the app's sign-in (a service not rebuilt here) leaves in the prefs. */
    static void signedIn() {
        // Every caller runs this before startHome or openRecipe, so the prefs are already in place
        // when the screens are built.
        AppDriver.prefs("displayname", "Tester");
        AppDriver.prefs("photourl", "http://203.0.113.10/~appuser/images/authors/tester.png");
    }

    @Test
    public void theWallShowsMessagesTakesANewOneAndItsLinksOpenARecipeOrASearch() throws Exception {
        signedIn();
        MainActivity activity = startHome();
        // Drawer position 8 is the community wall, as the waitForScreen on the next line confirms.
        MainActivity.result.setSelection(8, true);
        AppDriver.waitForScreen(activity, ChefCommunityFragment.class, "Cold rice is the secret.");

        // An empty message is refused with a toast and nothing is posted.
        tap(activity, "Send");
        assertEquals("Type something first", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.msg, "Toast the rice first");
        tap(activity, "Send");
        // Posting runs in the background, so the test polls until the new text appears instead of
        // asserting at once.
        waitUntil("the new message in view", () -> shown(activity, "Toast the rice first") != null);
        // The author shown beside the new message is the displayname pref set by signedIn.
        assertNotNull(shown(activity, "Tester"));

        // Message text that names a recipe acts as a link; the ingredient line proves the right
        // recipe's details opened.
        tap(activity, "Use bomba rice");
        AppDriver.waitForScreen(activity, DetailsSearchFragment.class, "200 g mussels");

        // Back returns to the wall, which must still list the message posted above.
        activity.onBackPressed();
        AppDriver.settle();
        AppDriver.waitForScreen(activity, ChefCommunityFragment.class, "Toast the rice first");
        // the oldest message is at the top, scrolled away
        ((GridView) top(activity).getView().findViewById(R.id.list)).setSelection(0);
        // Lets the grid lay out the rows it has just scrolled to, so that tap can find their text.
        AppDriver.settle();
        tap(activity, "Loved the biryani");
        // A link that names no single recipe runs a search and lands on the deeplink results grid.
        AppDriver.waitForScreen(activity, GridDeeplinkFragment.class, "Kolkata Biryani");
    }

    @Test
    public void anEmptyWallShowsItsEmptyTextAndNoBlankRow() throws Exception {
        // With lang set to fr and no sign-in prefs, the wall comes back with no messages; its
        // empty text is the same prompt as the send toast.
        AppDriver.prefs("lang", "fr");
        MainActivity activity = startHome();
        MainActivity.result.setSelection(8, true);
        AppDriver.settle();
        waitUntil("the empty wall", () -> shown(activity, "Type something first") != null);
        // An empty wall gets no adapter at all, which is why no blank row is drawn.
        assertNull(((GridView) top(activity).getView().findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void aRecipesReviewsTakeANewReview() throws Exception {
        signedIn();
        // Opens recipe 802 and waits for its ingredient line before going to its Reviews screen.
        MainActivity activity = RecipeFinderFavouritesAndShoppingListTest.openRecipe("802", "1 mango");
        tap(activity, "Reviews");
        AppDriver.settle();
        // With no review yet, the Reviews screen shows the prompt text as its empty state.
        assertNotNull("no review yet", shown(activity, "Type something first"));
        type(activity, R.id.msg, "Perfect with ripe mango");
        tap(activity, "Send");
        waitUntil("the review in view", () -> shown(activity, "Perfect with ripe mango") != null);
    }

    @Test
    public void myRecipesListWhatTheUserAdds() throws Exception {
        // The e-mail pref starts with no address; the first complete send below fails with the
        // error toast because of it.
        AppDriver.prefs("email", "");
        MainActivity activity = startHome();
        // Drawer position 9 is My recipes, which shows No result found while the user has none.
        MainActivity.result.setSelection(9, true);
        waitUntil("no recipe yet", () -> shown(activity, "No result found") != null);

        // The floating button on My recipes opens the add form, as the next assert checks.
        top(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AppDriver.settle();
        assertTrue(top(activity) instanceof AddRecipeFragment);
        // Sending the form with no fields filled is refused by a toast.
        tap(activity, "Send");
        assertEquals("Type something first", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.recipename, "Grandma's Jeera Rice");
        type(activity, R.id.ingredients, "1 cup basmati rice\n1 tsp cumin");
        type(activity, R.id.duration, "25");
        tap(activity, "Send");
        // The send runs in the background, so the error toast is polled for.
        waitUntil("signed out: not added", () -> "Something went wrong, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The same filled form is sent again once an address is set; this time it succeeds and
        // returns to My recipes.
        AppDriver.prefs("email", "chef@mail.example");
        tap(activity, "Send");
        waitUntil("the new recipe in My recipes",
                () -> top(activity) instanceof MyRecipesFragment && shown(activity, "Grandma's Jeera Rice") != null);

        tap(activity, "Grandma's Jeera Rice");
        // The details must show the second line of the multi-line ingredients field.
        AppDriver.waitForScreen(activity, DetailsSearchFragment.class, "1 tsp cumin");
    }

    @Test
    public void myRecipesPageOnScroll() throws Exception {
        AppDriver.prefs("email", "busy@mail.example");
        MainActivity activity = startHome();
        MainActivity.result.setSelection(9, true);
        AppDriver.settle();
        // Adds seven recipes one at a time, waiting until each appears on My recipes before adding
        // the next, so the list grows long enough to need a second page.
        for (int i = 1; i <= 7; i++) {
            top(activity).getView().findViewById(R.id.buttonFloat).performClick();
            AppDriver.settle();
            type(activity, R.id.recipename, "Rice bowl " + i);
            tap(activity, "Send");
            AppDriver.waitForScreen(activity, MyRecipesFragment.class, "Rice bowl " + i);
        }
        // newest first: the first bowl is on the second page, which fails once and is asked for again
        List<Runnable> held = AppDriver.holdTasks();
        // Reopening My recipes queues its first page, which the first answer delivers.
        MainActivity.result.setSelection(9, true);
        AppDriver.settle();
        AppDriver.answer(held);
        RecyclerView list = (RecyclerView) top(activity).getView().findViewById(R.id.list);
        // With the server down, scrolling to the end asks for the next page, and answering it
        // makes that request fail.
        AppDriver.serverReachable(false);
        list.scrollBy(0, 100000);
        AppDriver.answer(held);
        AppDriver.serverReachable(true);
        // Ends the holding of tasks so later background work runs on its own again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // After the failed page, the paging overlay must not stay visible.
        assertNotEquals("paging overlay", View.VISIBLE, top(activity).getView().findViewById(R.id.progressbacklin).getVisibility());
        // Moving back up a little lets the scrolling in scrollUntil reach the end again, so the
        // second page is asked for once more, now with the server up.
        list.scrollBy(0, -100);
        GridsTest.scrollUntil(activity, "Rice bowl 1");
    }
}
