/*
 * Builds its page in code rather than from a layout. It sets the action bar title, then puts the
 * open_source_text string in a padded TextView inside a ScrollView, so long text can scroll.
 */
package com.melvonex.ricerecipes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/** The open-source libraries the app is built with. */
public class OpenSourceLicenses extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.open_source_licenses));
        TextView text = new TextView(getActivity());
        // The padding is 32 raw pixels on each side, not density-independent units, so it looks
        // smaller on dense screens.
        text.setPadding(32, 32, 32, 32);
        text.setText(R.string.open_source_text);
        ScrollView page = new ScrollView(getActivity());
        page.addView(text);
        return page;
    }
}
