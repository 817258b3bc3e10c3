/*
 * Exercises DatabaseHandler directly, opening a new handler on the application context before each
 * test. The tests cover the tables the screens use: cached server answers keyed by URL,
 * shopping-list lines grouped by recipe id, bought marks, search history, favourites and
 * bookmarked stories. Each list read back is checked for newest-first order, and each delete is
 * checked by the count lookups, keyed by id, text or URL.
 */
package com.melvonex.ricerecipes;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store the screens rest on: offline cache, shopping list, searches, favourites, bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    /**
     * Reopened by open before each test; the zero count asserted first in the cache test relies on
     * each test starting with no stored rows.
     */
    private DatabaseHandler db;

    @Before
    public void open() {
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    @Test
    public void offlineCacheKeepsOneAnswerPerUrlWhenReplacedAsTheScreensDo() {
        String url = "http://203.0.113.10/~appuser/recipes2/commoncodes/newcategories3.php?lang=";
        // Nothing is cached for this URL yet.
        assertEquals(0, db.getResponseCount(url));
        db.addoffline(new Contact(url, "{\"data\":[1]}"));
        // An answer stored under another URL must not count toward this one.
        db.addoffline(new Contact("http://other", "x"));
        assertEquals(1, db.getResponseCount(url));
        assertEquals("{\"data\":[1]}", db.getResponse(url));

        // Replaces an answer the way the screens do: delete the old row if there is one, then add.
        // The URL then keeps exactly one row holding the new text, and the other URL's row is
        // untouched.
        if (db.getResponseCount(url) != 0) {
            db.deleteResponse(url);
        }
        db.addoffline(new Contact(url, "{\"data\":[2]}"));
        assertEquals(1, db.getResponseCount(url));
        assertEquals("{\"data\":[2]}", db.getResponse(url));
        assertEquals("x", db.getResponse("http://other"));
    }

    @Test
    public void shoppingListGroupsIngredientsByRecipeNewestFirst() {
        // Two recipes with two lines each; "2 cups rice" is stored under both ids so the deletes
        // below can be told apart.
        db.addIng(new Contact("12", "Fried rice", "2 cups rice"));
        db.addIng(new Contact("12", "Fried rice", "1 egg"));
        db.addIng(new Contact("1", "Personal list", "salt"));
        db.addIng(new Contact("1", "Personal list", "2 cups rice"));

        List<Contact> recipes = db.getAllrecipes();
        assertEquals(2, recipes.size());
        // Recipe "1" was added last, so newest first puts it ahead of "12".
        assertEquals("1", recipes.get(0).getID2());
        assertEquals("Fried rice", recipes.get(1).getName2());
        assertEquals(2, db.getAllIngs("12").size());
        assertEquals(1, db.getIngCount("12", "1 egg"));

        // The two-argument delete removes the line from recipe 12 only; the same text under recipe
        // 1 is still there.
        db.deleteIng("12", "2 cups rice");
        assertEquals(1, db.getAllIngs("12").size());
        assertEquals(1, db.getIngCount("1", "2 cups rice"));

        // The one-argument delete matches by text alone, here removing the copy left under recipe
        // 1.
        db.deleteIng("2 cups rice");
        assertEquals(0, db.getIngCount("1", "2 cups rice"));

        // Clears every line of recipe 12; recipe 1 still has "salt", so one recipe remains.
        db.deleteIngs("12");
        assertEquals(0, db.getAllIngs("12").size());
        assertEquals(1, db.getAllrecipes().size());
    }

    @Test
    public void boughtMarksAreKeptPerIngredientText() {
        db.addlist2("1 egg");
        assertEquals(1, db.getlistduplicatecheck2("1 egg"));
        // updatetext2 returns the number of rows changed, 1 here, after which the old text is no
        // longer marked.
        assertEquals(1, db.updatetext2("1 egg", "2 eggs"));
        assertEquals(0, db.getlistduplicatecheck2("1 egg"));
        db.deletelist2("2 eggs");
        assertEquals(0, db.getlistduplicatecheck2("2 eggs"));
    }

    @Test
    public void searchHistoryIsUniqueAndNewestFirst() {
        db.addsearches("biryani");
        db.addsearches("paella");
        // A repeated search is not stored twice and does not move up: the list reads paella, then
        // biryani, so biryani keeps its first, older place.
        db.addsearches("biryani");
        List<Contact> searches = db.getallsearches();
        assertEquals(2, searches.size());
        assertEquals("paella", searches.get(0).getSearches());
        assertEquals("biryani", searches.get(1).getSearches());
    }

    @Test
    public void favouritesAreListedNewestFirstAndCountedById() {
        db.addContact(new Contact(7, "Risotto", "img", "30", "rice", "stir", "2", "400", "facts"));
        db.addContact(new Contact(9, "Pilaf", "img", "20", "rice", "boil", "4", "300", "facts"));
        List<Contact> all = db.getAllContacts();
        // Id 9 was added after 7, so it comes first.
        assertEquals(9, all.get(0).getID());
        assertEquals("Risotto", all.get(1).getName());
        assertEquals(1, db.getrecipeCount("7"));

        // Only the id is set on the Contact passed in, so the delete goes by id.
        Contact gone = new Contact();
        gone.setID(7);
        db.deleteContact(gone);
        assertEquals(0, db.getrecipeCount("7"));
        assertEquals(1, db.getContactsCount());
    }

    @Test
    public void bookmarkedStoriesAreCountedAndDeletedByUrl() {
        db.addstories(new Contact("http://s/1", "img1", "Ann", "a.png", "Rice story", "About rice"));
        db.addstories(new Contact("http://s/2", "img2", "Bo", "b.png", "Second", "More"));
        List<Contact> stories = db.getstories();
        assertEquals("http://s/2", stories.get(0).getStoryurl());
        assertEquals("Ann", stories.get(1).getAuther());
        assertEquals("Rice story", stories.get(1).getStorytitle());
        assertEquals(1, db.getbookmarkCount("http://s/1"));

        // As with favourites, only the URL is filled in, so the bookmark is deleted by URL.
        db.deletebookmark(new Contact("http://s/1", "", "", "", "", ""));
        assertEquals(0, db.getbookmarkCount("http://s/1"));
        assertEquals(1, db.getstories().size());
    }
}
