/*
 * Covers recipe details, the smart recipe finder, favourites and the shopping list, mostly by
 * tapping in MainActivity and reading DatabaseHandler back to see what the taps stored. openRecipe
 * is the shared way into a recipe's details by id, also used by CommunityAndMyRecipesTest. Drawer
 * positions 2, 3 and 4 open the finder, favourites and the shopping list. The favourites tests set
 * the e-mail and favoriteempty prefs to reach syncing with the server and loading on a new device,
 * and one holds background tasks so that answers arrive after the user has left the screen. card
 * opens the popup menu of the shopping-list card whose title is shown.
 */
package com.melvonex.ricerecipes;

import static com.melvonex.ricerecipes.AppDriver.shown;
import static com.melvonex.ricerecipes.AppDriver.startHome;
import static com.melvonex.ricerecipes.AppDriver.tap;
import static com.melvonex.ricerecipes.AppDriver.top;
import static com.melvonex.ricerecipes.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Recipe details, the finder, favourites and the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class RecipeFinderFavouritesAndShoppingListTest {


    /**
     * Starts home, opens the details for the id and waits for the given text, usually an
     * ingredient, so callers find the recipe loaded and on top.
     */
    static MainActivity openRecipe(String id, String shows) throws Exception {
        MainActivity activity = startHome();
        DetailsSearchFragment.open(activity, id);
        waitUntil("the recipe", () -> shown(activity, shows) != null);
        return activity;
    }

    @Test
    public void aRecipeGoesOnAndOffTheFavouritesAndItsIngredientsOnTheShoppingList() throws Exception {
        MainActivity activity = openRecipe("201", "3 egg");
        assertNotNull(shown(activity, "Scramble the eggs."));
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

        // The favourite button toggles its label, and the stored row takes the recipe's name from
        // the details.
        tap(activity, "Add to favourites");
        assertEquals(1, db.getrecipeCount("201"));
        assertEquals("Egg Fried Rice", db.getAllContacts().get(0).getName());
        tap(activity, "Remove from favourites");
        assertEquals(0, db.getrecipeCount("201"));

        // Tapping an ingredient adds it to the shopping list under the recipe id with a toast;
        // tapping again removes it.
        tap(activity, "3 egg");
        assertEquals(1, db.getIngCount("201", "3 egg"));
        assertEquals("Added to the shopping list", ShadowToast.getTextOfLatestToast());
        tap(activity, "3 egg");
        assertEquals(0, db.getIngCount("201", "3 egg"));

        // The Reviews button opens the comments screen for the recipe.
        tap(activity, "Reviews");
        AppDriver.waitForScreen(activity, CommentsFragment.class, "Cold rice is the secret.");
    }

    @Test
    public void aRecipeTheServerDoesNotHaveSaysSoAndIsNotKept() throws Exception {
        MainActivity activity = startHome();
        // The server has no recipe 999, so only the error toast comes back.
        DetailsSearchFragment.open(activity, "999");
        waitUntil("the error", () -> "Something went wrong, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The spinner is hidden after the failure.
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.progressBarCircularIndetermininatesearch).getVisibility());
        // The failed answer is not cached under its request URL.
        assertEquals(0, new DatabaseHandler(RuntimeEnvironment.getApplication())
                .getResponseCount("http://203.0.113.10/~appuser/recipes2/commoncodes/favoritesbyid.php?id=999&lang="));
    }

    @Test
    public void theFinderFillsTheChosenRowAndListsMatchingRecipes() throws Exception {
        MainActivity activity = startHome();
        // Drawer position 2 opens the finder, which lists ingredients under groups such as
        // Non-veg.
        MainActivity.result.setSelection(2, true);
        AppDriver.waitForScreen(activity, SmartRecipeFinder.class, "Pineapple");
        assertNotNull(shown(activity, "Non-veg"));
        // Five taps fill the chosen row; the sixth, Potato, is refused with a toast.
        for (String ing : new String[]{"Pineapple", "Egg", "Onion", "Carrot", "Peas"}) {
            tap(activity, ing);
        }
        ViewGroup chosen = (ViewGroup) top(activity).getView().findViewById(R.id.list1);
        assertNotNull(shown(chosen, "Peas"));
        tap(activity, "Potato");
        assertEquals("You cannot add more ingredients", ShadowToast.getTextOfLatestToast());
        // The first close button in the row belongs to Pineapple, the first chosen, as the next
        // assert shows.
        chosen.findViewById(R.id.btnclose).performClick();
        AppDriver.settle();
        assertNull(shown(chosen, "Pineapple"));
        // Tapping an ingredient that is already in the row is refused with a toast.
        tap(activity, "Egg");
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());

        List<Runnable> held = AppDriver.holdTasks();
        top(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AppDriver.settle();
        // The floating button opens the fridge grid with the chosen names lowercased, each
        // followed by "|": egg|onion|carrot|peas|.
        assertEquals("egg|onion|carrot|peas|", top(activity).getArguments().getString("category"));
        GridsTest.cancelAFailedPage(activity, held);
        AppDriver.waitForScreen(activity, GridFridgeFragment.class, "Vegetable Biryani");
        GridsTest.scrollUntil(activity, "Mutton Biryani");
    }

    @Test
    public void aFridgeWithNoMatchSaysSo() throws Exception {
        MainActivity activity = startHome();
        // Same argument format as the finder builds; durian matches no recipe.
        GridsTest.open(activity, new GridFridgeFragment(), "category", "durian|");
        waitUntil("no match", () -> shown(activity, "No matching recipe, try different ingredients") != null);
    }

    @Test
    public void favouritesListTheSavedRecipesOrSayThereAreNone() throws Exception {
        MainActivity activity = startHome();
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        // With no saved favourites, the screen shows its empty-state text.
        assertNotNull("the empty state", shown(activity, "Keep the recipes you love"));

        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Stored straight into the database, so favourites must be reopened before the new row
        // shows.
        db.addContact(new Contact(401, "Mushroom Risotto", "", "45", "rice", "stir", "2", "480", ""));
        activity.onBackPressed();
        AppDriver.settle();
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        assertNull(shown(activity, "Keep the recipes you love"));
        tap(activity, "Mushroom Risotto");
        // Tapping the saved favourite opens its details by id 401.
        AppDriver.waitForScreen(activity, DetailsSearchFragment.class, "Toast the rice with onion.");
    }

    @Test
    public void favouritesSyncToTheServerAndLoadBackOnANewDevice() throws Exception {
        // With an e-mail set, opening favourites syncs the saved recipes with the server.
        AppDriver.prefs("email", "cook@mail.example");
        MainActivity activity = startHome();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addContact(new Contact(101, "Hyderabadi Chicken Biryani", "", "90", "", "", "4", "650", ""));
        db.addContact(new Contact(501, "Seafood Paella", "", "60", "", "", "4", "580", ""));
        db.addContact(new Contact(902, "Curd Rice", "", "10", "", "", "2", "280", ""));
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        AppDriver.settle();

        // a new device with the same e-mail: nothing saved, the server's favourites come back
        for (Contact c : db.getAllContacts()) {
            db.deleteContact(c);
        }
        // favoriteempty set to 0 with the local table emptied is the new-device case, in which
        // opening favourites loads them from the server.
        AppDriver.prefs("favoriteempty", 0);
        activity.onBackPressed();
        AppDriver.settle();
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        // Polls until both the database holds three rows and the screen shows one of them.
        waitUntil("the loaded favourites", () -> db.getContactsCount() == 3 && shown(activity, "Curd Rice") != null);
        List<Contact> loaded = db.getAllContacts();
        assertEquals(3, loaded.size());
        for (Contact c : loaded) {
            // Any id other than 101 or 501 is expected to be Curd Rice; with the size checked at
            // 3, each row is matched to one name.
            String expected = c.getID() == 101 ? "Hyderabadi Chicken Biryani" : c.getID() == 501 ? "Seafood Paella" : "Curd Rice";
            assertEquals(expected, c.getName());
        }
    }

    @Test
    public void leavingFavouritesBeforeTheServerAnswersKeepsTheAppRunning() throws Exception {
        AppDriver.prefs("email", "leaver@mail.example");
        // favoriteempty 1 with an e-mail makes opening favourites delete the server's copy, per
        // the comment below.
        AppDriver.prefs("favoriteempty", 1);
        MainActivity activity = startHome();
        List<Runnable> held = AppDriver.holdTasks();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

        // all favourites were removed here: the server's copy is deleted, and the answer comes after the user left
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        // The user leaves before the held answer is delivered; the app must keep running.
        leaveThenAnswer(activity, held);

        // one favourite synced, then a new device loads it, and again the answer comes after the user left
        db.addContact(new Contact(902, "Curd Rice", "", "10", "", "", "2", "280", ""));
        // Opening favourites with one local recipe queues the sync, which is answered while the
        // screen is still shown.
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        AppDriver.answer(held);
        leaveThenAnswer(activity, held);
        // The local row is removed and favoriteempty reset, so the next open loads from the
        // server, again answered after leaving.
        db.deleteContact(db.getAllContacts().get(0));
        AppDriver.prefs("favoriteempty", 0);
        MainActivity.result.setSelection(3, true);
        AppDriver.settle();
        leaveThenAnswer(activity, held);
        // After all three late answers, the app is still running with home on top.
        assertTrue(top(activity) instanceof HomeFragment);
    }

    /**
     * Goes back before answering, so the held answers reach a fragment that is no longer shown.
     */
    static void leaveThenAnswer(MainActivity activity, List<Runnable> held) {
        activity.onBackPressed();
        AppDriver.settle();
        AppDriver.answer(held);
    }

    @Test
    public void theShoppingListAddsMarksSharesAndDeletes() throws Exception {
        MainActivity activity = startHome();
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addIng(new Contact("201", "Egg Fried Rice", "3 egg"));
        db.addIng(new Contact("201", "Egg Fried Rice", "1 carrot"));
        // Drawer position 4 opens the shopping list, one card per recipe titled by its name.
        MainActivity.result.setSelection(4, true);
        AppDriver.settle();
        assertNotNull(shown(activity, "Egg Fried Rice"));

        top(activity).getView().findViewById(R.id.buttonFloat).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button submits the entry; with the field empty nothing is added, so one
        // recipe remains.
        add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        assertEquals("an empty entry is ignored", 1, db.getAllrecipes().size());
        top(activity).getView().findViewById(R.id.buttonFloat).performClick();
        add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.ingrediant)).setText("salt");
        add.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle();
        // A typed entry lands on a card titled Personal Shopping List.
        assertNotNull(shown(activity, "Personal Shopping List"));

        // The first tap on a line marks it bought, stored by its text.
        tap(activity, "3 egg");
        assertEquals(1, db.getlistduplicatecheck2("3 egg"));
        // Tapping a bought line opens a dialog whose neutral button undoes the mark.
        tap(activity, "3 egg");
        AlertDialog bought = ShadowAlertDialog.getLatestAlertDialog();
        bought.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.settle();
        assertEquals("undo", 0, db.getlistduplicatecheck2("3 egg"));
        tap(activity, "3 egg");
        tap(activity, "3 egg");
        // On the same dialog the positive button deletes the line from the recipe.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        assertEquals(0, db.getIngCount("201", "3 egg"));

        PopupMenu menu = card(activity, "Egg Fried Rice");
        // The Share item starts a chooser whose inner intent's text lists the remaining
        // ingredient.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("1 carrot"));

        menu = card(activity, "Egg Fried Rice");
        // Delete removes the recipe's whole card; the personal list remains, drawn once in the
        // frame.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        AppDriver.settle();
        assertEquals(1, db.getAllrecipes().size());
        assertEquals("one shopping list on screen", 1, ((ViewGroup) activity.findViewById(R.id.frame_container)).getChildCount());
        assertNull(shown(activity, "Egg Fried Rice"));
    }

    @Test
    public void aShoppingListCardOpensItsRecipe() throws Exception {
        MainActivity activity = startHome();
        // Adds a line of recipe 802 straight into the database before the list opens.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addIng(new Contact("802", "Mango Sticky Rice", "1 mango"));
        MainActivity.result.setSelection(4, true);
        AppDriver.settle();
        PopupMenu menu = card(activity, "Mango Sticky Rice");
        // The View item on the card opens the recipe's details.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.view));
        AppDriver.waitForScreen(activity, DetailsSearchFragment.class, "Steam the rice.");
    }

    static PopupMenu card(MainActivity activity, String title) {
        // The popup button is looked up beside the title, in the same parent; a title that is not
        // shown gives NullPointerException.
        View titleView = shown(activity, title);
        ((ViewGroup) titleView.getParent()).findViewById(R.id.popup).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
