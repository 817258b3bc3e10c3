/*
 * Shows the stories saved in the local database as a grid of video cards. onCreateView only
 * inflates the layout, and onActivityCreated does the setup: it logs an analytics event, hides the
 * progress indicators, sets the action bar and calls loadingPopup. loadingPopup turns each stored
 * row into an ItemObjectVideo in allItems, then either attaches a grid adapter or shows a toast.
 * onDestroy empties the list, detaches the adapter and restores the toolbar title.
 */
package com.melvonex.ricerecipes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class VideosBookmarkGridFragment extends Fragment {


    View rootView;
    private static Typeface typeFace = null;
    RecyclerView list;
    /**
     * Each of these holds the values of the last row read in loadingPopup, and storytype is set to
     * "0" for every item.
     */
    String storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype;
    private GridLayoutManager lLayout;
    DatabaseHandler db;

    RecyclerViewAdapterVideo adapter;
    ProgressBar loadprogress, loadprogress1;
    private FirebaseAnalytics mFirebaseAnalytics;



    LinearLayout progressbacklin;

    /**
     * Passed to the adapter as its data, so clearing it here also empties what the adapter holds.
     */
    List<Object> allItems = new ArrayList<>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Emptied before loading so that running onActivityCreated again does not add the rows
        // twice.
        allItems.clear();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("videospage", "videospage");
        mFirebaseAnalytics.logEvent("videospage", params);



        db = new DatabaseHandler(getActivity());

        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        loadprogress1.setVisibility(View.GONE);

        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);



        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.bookmarks));
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The static search view on MainActivity is hidden while bookmarks are shown.
        MainActivity.search.setVisibility(View.GONE);

        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        loadingPopup();

    }

    private void loadingPopup() {

        List<Contact> contacts = db.getstories();

        // Reset so that an empty result leaves the test below true and the toast is shown.
        storyurl = "";

        for (Contact cn : contacts) {
            storyurl = cn.getStoryurl();
            storyimgurl = cn.getStoryimgurl();
            storytitle = cn.getStorytitle();
            storydesc = cn.getStorydesc();
            auther = cn.getAuther();
            autherimg = cn.getAutherimg();
            storytype = "0";

            allItems.add(new ItemObjectVideo(storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype));

        }

        // Only the last row's URL is tested, so a non-empty list whose last URL is "" also takes
        // this branch.
        if (storyurl.equals("")) {

            Toast.makeText(getActivity(), getActivity().getString(R.string.no_bookmark), Toast.LENGTH_LONG).show();

        }
        else {

            // column count: one less than the screen size class, at least 1
            int screensize = getResources().getInteger(R.integer.screen_size_finder);

            // For example, a screen_size_finder of 2 gives 1 column, while 4 gives 4 - 1 = 3
            // columns.
            if(screensize<=2){
                screensize = 1;
            }
            else{
                screensize = getResources().getInteger(R.integer.screen_size_finder)-1;
            }

             lLayout = new GridLayoutManager(getActivity(), screensize);

            list = (RecyclerView) rootView.findViewById(R.id.list);
            list.setHasFixedSize(true);
            list.setLayoutManager((lLayout));


            adapter = new RecyclerViewAdapterVideo(getActivity(), allItems);
            list.setAdapter(adapter);

        }



    }

    @Override
    public void onDestroy() {

        allItems.clear();

        loadprogress.setVisibility(View.GONE);

        // adapter is set only in the branch that also assigns list, so list is not null here.
        if(adapter != null) {
            list.setAdapter(null);
        }

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));


         super.onDestroy();
    }

}
