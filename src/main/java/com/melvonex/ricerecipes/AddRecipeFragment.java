/*
 * Turns the add-recipe form into the query string of a server URL and sends it on a background
 * thread. A tap on Send reads the form's fields through text(), refuses an empty name, and starts
 * a GetData task. The task passes the URL to DetailsSearchFragment.fetch and reports the answer
 * back on the main thread. On success it replaces the screen with MyRecipesFragment. The task is
 * kept in obj so that onDestroy can cancel it.
 */
package com.melvonex.ricerecipes;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

/** A form for the user's own recipe; it goes to the server and then shows in My recipes. */
public class AddRecipeFragment extends Fragment {

    /**
     * Set in onCreateView; text() looks up every form field through it, so onCreateView must run
     * before any click.
     */
    View rootView;
    /**
     * The newest upload task, or null before the first tap on Send.
     */
    GetData obj = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_addrecipe, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.add_recipe));
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Hides the activity's shared search view while this form is shown.
        MainActivity.search.setVisibility(View.GONE);
        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; every other field may be empty and is then sent as an
                // empty parameter.
                String name = text(R.id.recipename);
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.type_something), Toast.LENGTH_LONG).show();
                    return;
                }
                // The saved account email from the "pref" preferences, or an empty string if none
                // was stored.
                String email = getActivity().getSharedPreferences("pref", 0).getString("email", "");
                // appendQueryParameter percent-encodes each value, so spaces, line breaks or '&'
                // in the directions stay inside their parameter. Every value is already trimmed by
                // text().
                String action = Uri.parse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/addrecipe.php")
                        .buildUpon()
                        .appendQueryParameter("appname", getActivity().getString(R.string.appname))
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("name", name)
                        .appendQueryParameter("ingredients", text(R.id.ingredients))
                        .appendQueryParameter("directions", text(R.id.directions))
                        .appendQueryParameter("duration", text(R.id.duration))
                        .appendQueryParameter("servings", text(R.id.servings))
                        .appendQueryParameter("calories", text(R.id.calories))
                        .build().toString();
                // Each tap makes a new task, and obj then refers only to that newest one.
                obj = new GetData();
                obj.execute(action);
            }
        });
    }

    /**
     * Reads the trimmed text of a form field; the id must belong to an EditText in
     * fragment_addrecipe, or the cast throws ClassCastException.
     */
    private String text(int id) {
        return ((EditText) rootView.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts a running fetch, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so no toast or fragment change runs after this fragment is gone.
        if (obj != null) {
            obj.cancel(true);
        }
        super.onDestroy();
    }

    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is the encoded URL built in onClick.
            return DetailsSearchFragment.fetch(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null answer or the literal text "error" counts as a failure. Any other answer,
            // including an empty string, counts as success.
            if (result == null || result.equals("error")) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(getActivity(), getActivity().getString(R.string.recipe_added), Toast.LENGTH_LONG).show();
            // Pops the two newest back-stack entries, then pushes MyRecipesFragment under the tag
            // "myrecipes" with slide animations for both directions.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.frame_container, new MyRecipesFragment(), "myrecipes").addToBackStack("myrecipes").commit();
        }
    }
}
