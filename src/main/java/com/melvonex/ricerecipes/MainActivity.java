/*
 * Hosts every screen in one fragment container under a toolbar and a side drawer. onCreate applies
 * the saved language and sends first-time users to the intro. It then builds the drawer, whose
 * fourteen item identifiers openScreen maps to fragments, and puts the home screen at the bottom
 * of the back stack. The static search box and drawer are shared with fragments and adapters,
 * which reach them through the class. Back and the toolbar's up arrow both pop the back stack
 * until only home remains, then close the activity.
 */
package com.melvonex.ricerecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.quinny898.library.persistentsearch.SearchBox;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so other classes can hide the search box; it stays null until onCreate gets past the
     * intro check.
     */
    public static SearchBox search;
    public static Drawer result;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("pref", MODE_PRIVATE);
        //set lang
        String lang = prefs.getString("lang", "");
        if (!lang.equals("")) {
            // The Locale constructor takes a bare language code, so the two stored tags with a
            // region are cut to their language: "pt-BR" becomes "pt" and "zh-CN" becomes "zh". Any
            // other value is used as it is.
            Locale locale = new Locale(lang.equals("pt-BR") ? "pt" : lang.equals("zh-CN") ? "zh" : lang);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Runs before setContentView so the layout inflates with strings in the chosen
            // language.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        //onboard
        if (prefs.getInt("welcome_done", 0) == 0) {
            // The return below comes before setContentView, so none of the views or static fields
            // are set while the intro is shown.
            startActivity(new Intent(this, IntroActivity.class));
            finish();
            return;
        }
        //last interstitial minute, read by the adapters on every tap
        if (!prefs.contains("advar")) {
            prefs.edit().putString("advar", "0").commit();
        }
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.toolbarname));
        search = (SearchBox) findViewById(R.id.searchbox);
        // Each item's identifier, not its position, picks the screen in openScreen, so the numbers
        // here and the cases there must stay in step.
        result = new DrawerBuilder()
                .withActivity(this)
                .addDrawerItems(
                        item(R.string.recipes, 1), item(R.string.kitchen_store, 2), item(R.string.favourites, 3),
                        item(R.string.shopping_list, 4), item(R.string.new_arrivals, 5), item(R.string.kitchen_stories, 6),
                        item(R.string.languages, 7), item(R.string.chef_community, 8), item(R.string.my_recipes, 9),
                        item(R.string.notification, 10), item(R.string.recommended_title, 11),
                        item(R.string.categories_title, 12), item(R.string.settings, 13), item(R.string.privacy, 14))
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        openScreen(drawerItem.getIdentifier());
                        return false;
                    }
                })
                .build();
        // On a fresh start the container is empty and home is added; when the activity is
        // recreated, the restored fragment is kept instead of stacking a second home.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_container, new HomeFragment(), "home").addToBackStack("home").commit();
        }
    }

    private PrimaryDrawerItem item(int name, long identifier) {
        return new PrimaryDrawerItem().withName(getString(name)).withIdentifier(identifier);
    }

    private void openScreen(long identifier) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment;
        String tag;
        // Every branch except the first puts the chosen screen on top of the back stack under its
        // tag; 14 and any unknown identifier fall through to the privacy screen.
        switch ((int) identifier) {
            case 1:
                // Pops every entry above the first one, which is home. popBackStack is queued, so
                // the count stays the same during the loop: four entries give three pops.
                for (int i = 1; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                return;
            case 2: fragment = new SmartRecipeFinder(); tag = "gridpage"; break;
            case 3: fragment = new FindPeopleFragment(); tag = "favorites"; break;
            case 4: fragment = new ShoppinglistFragment(); tag = "shoppinglist"; break;
            case 5: fragment = new NewArrivals(); tag = "newarrivals"; break;
            case 6: fragment = new VideosGridFragment(); tag = "videosgrid"; break;
            case 7: fragment = new Language(); tag = "language"; break;
            case 8: fragment = new ChefCommunityFragment(); tag = "community"; break;
            case 9: fragment = new MyRecipesFragment(); tag = "myrecipes"; break;
            case 10: fragment = new GridNotification(); tag = "notification"; break;
            case 11: fragment = new GridRecommendation(); tag = "gridpage"; break;
            case 12:
                // The categories screen is the subcategories fragment opened with the "sitemap"
                // category.
                fragment = new SubCategoriesFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", "sitemap");
                fragment.setArguments(bundle);
                tag = "gridpage";
                break;
            case 13: fragment = new SettingsFragment(); tag = "settings"; break;
            default: fragment = new PrivacyPolicy(); tag = "privacy"; break;
        }
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.frame_container, fragment, tag).addToBackStack(tag).commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Home is the first back-stack entry, so back from a deeper screen pops one level, and
        // back on home finishes the activity instead of leaving an empty container.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, which screens such as the recipe page enable, behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
