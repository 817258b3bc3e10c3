/*
 * Shows one recipe that arrives as JSON from an address built from the recipe id and the saved
 * language, and draws first on a cached copy of that response in DatabaseHandler when one exists.
 * onActivityCreated renders any cached body through show, then starts GetData, which runs fetch
 * off the main thread. onPostExecute either renders the fresh body or, when a cached copy was
 * already shown, only replaces the cached copy so the next open uses it. show fills the views and
 * wires the favourite toggle, the reviews link and an IngredientAdapter, all keyed by the id held
 * in ids.
 */
package com.melvonex.ricerecipes;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/** One recipe from favoritesbyid.php: favourite on/off, ingredients on/off the shopping list, reviews. */
public class DetailsSearchFragment extends Fragment {

    View rootView;
    DatabaseHandler db;
    /**
     * Stays null until onActivityCreated starts the task, which is why onDestroy checks it before
     * cancelling.
     */
    GetData obj = null;
    ProgressBar loadprogress;
    /**
     * ids is the recipe id from the arguments, and url is also the key of the cached response, so
     * the read in onActivityCreated and the delete and add in GetData must use exactly the same
     * string.
     */
    String ids, url;
    /**
     * Filled by show from the parsed response and read later by the click handlers, which build
     * their database rows from these values.
     */
    String name, imageurl, directions, ingredients, duration, servings, calories, nutfacts;

    /** Opens the recipe with the id the way the screens open one. */
    public static void open(FragmentActivity activity, String id) {
        // The id travels in the arguments under "ids", so onActivityCreated can read it back even
        // after the fragment is recreated.
        Fragment fragment = new DetailsSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ids", id);
        fragment.setArguments(bundle);
        // The transaction is added to the back stack, so back returns to the screen that opened
        // the recipe.
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                .replace(R.id.frame_container, fragment, "detailpage").addToBackStack("detailpage").commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_details, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // MainActivity.search is static and is only set once MainActivity.onCreate gets past its
        // intro check.
        MainActivity.search.setVisibility(View.GONE);
        db = new DatabaseHandler(getActivity());
        loadprogress = (ProgressBar) rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        ids = getArguments().getString("ids");
        SharedPreferences prefs = getActivity().getSharedPreferences("pref", 0);
        String lang = prefs.getString("lang", "");
        // The same recipe in two languages gets two addresses and so two separate cache entries.
        url = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/favoritesbyid.php?id=" + ids + "&lang=" + lang;
        // A cached body is shown at once so the screen fills without waiting for the network, and
        // the fetch below still runs to refresh the cache.
        if (db.getResponseCount(url) > 0) {
            show(db.getResponse(url));
        }
        obj = new GetData();
        obj.execute(url);
    }

    /** Shows the recipe in the answer; false when it holds none. */
    private boolean show(String data) {
        try {
            // Expects {"data":[{...}]} with the recipe as the first element; a missing key, a
            // wrong type or an empty array throws and lands in the catch.
            JSONArray albumdata = (JSONArray) new JSONObject(data).get("data");
            JSONObject sobj = (JSONObject) albumdata.get(0);
            name = (String) sobj.get("name");
            imageurl = (String) sobj.get("imageurl");
            directions = (String) sobj.get("description");
            ingredients = (String) sobj.get("ingradiants");
            duration = (String) sobj.get("tduration");
            servings = (String) sobj.get("servings");
            calories = (String) sobj.get("calories");
            nutfacts = (String) sobj.get("nutritionalfacts");
        } catch (Exception e) {
            // Returns before any view is touched, so a failed parse leaves the spinner and any
            // earlier content as they were.
            return false;
        }
        loadprogress.setVisibility(View.GONE);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(name);
        Glide.with(getActivity()).load(imageurl).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) rootView.findViewById(R.id.image));
        ((TextView) rootView.findViewById(R.id.textview1)).setText(name);
        ((TextView) rootView.findViewById(R.id.gridclock)).setText(duration + " min");
        ((TextView) rootView.findViewById(R.id.servings)).setText(servings);
        ((TextView) rootView.findViewById(R.id.gridcalorie)).setText(calories + " kcal");
        ((TextView) rootView.findViewById(R.id.directions)).setText(directions);
        ((TextView) rootView.findViewById(R.id.nutrition)).setText(getString(R.string.nutrition_facts) + ": " + nutfacts);
        final Button favourite = (Button) rootView.findViewById(R.id.favourite);
        // The label reflects whether this id has a favourites row at the moment show runs.
        favourite.setText(db.getrecipeCount(ids) > 0 ? R.string.remove_favourite : R.string.add_favourite);
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer.parseInt needs ids to be a whole number, and the row carries every field
                // that show read.
                Contact recipe = new Contact(Integer.parseInt(ids), name, imageurl, duration, ingredients, directions, servings, calories, nutfacts);
                // Checks the database again on each tap instead of trusting the label, so repeated
                // taps alternate between add and delete.
                if (db.getrecipeCount(ids) > 0) {
                    db.deleteContact(recipe);
                    favourite.setText(R.string.add_favourite);
                } else {
                    db.addContact(recipe);
                    favourite.setText(R.string.remove_favourite);
                }
            }
        });
        rootView.findViewById(R.id.reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new CommentsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("recipeid", ids);
                bundle.putString("recipename", name);
                fragment.setArguments(bundle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.frame_container, fragment, "reviews").addToBackStack("reviews").commit();
            }
        });
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Makes one row per line of the ingredients text, so "2 cups rice\n1 onion" gives two rows
        // and a text with no line break gives one.
        list.setAdapter(new IngredientAdapter(ingredients.split("\n")));
        return true;
    }

    @Override
    public void onDestroy() {
        if (obj != null) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no view or
            // toast is touched after the fragment is destroyed.
            obj.cancel(true);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }

    /** The ingredients, each one put on or taken off the shopping list by a tap. */
    private class IngredientAdapter extends RecyclerView.Adapter<RecyclerViewHoldersIngredient> {
        /**
         * Holds one entry per ingredient line, in the order the lines appear in the text.
         */
        private final String[] ings;

        IngredientAdapter(String[] ings) {
            this.ings = ings;
        }

        @Override
        public RecyclerViewHoldersIngredient onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerViewHoldersIngredient(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_ingredient, null));
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHoldersIngredient holder, int position) {
            final String ing = ings[position];
            holder.ingname.setText(ing);
            // The icon is a minus when this ingredient of this recipe is already on the shopping
            // list and a cart otherwise.
            holder.ingbtn.setImageResource(db.getIngCount(ids, ing) > 0 ? R.drawable.minus : R.drawable.cart);
            holder.inglin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the database on each tap, like the favourite button, so the icon
                    // and the stored list stay in step.
                    if (db.getIngCount(ids, ing) > 0) {
                        db.deleteIng(ids, ing);
                        holder.ingbtn.setImageResource(R.drawable.cart);
                    } else {
                        // The shopping-list row stores the recipe id and name together with the
                        // ingredient line.
                        db.addIng(new Contact(ids, name, ing));
                        holder.ingbtn.setImageResource(R.drawable.minus);
                        Toast.makeText(getActivity(), getActivity().getString(R.string.added_to_shopping), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ings.length;
        }
    }

    /** The body of a GET of the address, or null when it can't be had. */
    static String fetch(String address) {
        // Declared outside the try so the finally block can close it on every path.
        BufferedReader reader = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            InputStream in = new BufferedInputStream(connection.getInputStream());
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer strbfr = new StringBuffer("");
            String line;
            // readLine drops line terminators and nothing adds them back, so the body comes out as
            // one line; JSON is unaffected because line breaks inside its strings arrive as escape
            // sequences.
            while ((line = reader.readLine()) != null) {
                strbfr.append(line);
            }
            return strbfr.toString();
        } catch (IOException e) {
            Log.e("DetailsSearchFragment", "not loaded: " + address, e);
            // Only IOException is caught here, and the callers read null as no answer.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //do nothing
                }
            }
        }
    }

    /**
     * Runs fetch on a background thread and hands the body to onPostExecute on the main thread;
     * its single parameter is the address.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetch(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed fetch shows an error only when nothing was cached; if a cached copy was
            // already rendered, it stays on screen with no message.
            if (result == null) {
                if (db.getResponseCount(url) == 0) {
                    loadprogress.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
                return;
            }
            // For example, on the first open nothing is cached, so show renders the fresh body and
            // it is stored. On a later open the cached body is already shown, so the old entry is
            // deleted and the fresh one is stored for the next open, with no redraw.
            if (db.getResponseCount(url) > 0) {
                db.deleteResponse(url);
            } else if (!show(result)) {
                loadprogress.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only after a successful render or after the old entry was deleted, so a new
            // row is stored only when the check above found none or removed it.
            db.addoffline(new Contact(url, result));
        }
    }
}
