/*
 * Holds the single text_finder_title label of a finder heading row, found once when the holder is
 * built.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class RecyclerViewHoldersFinderTitle extends RecyclerView.ViewHolder {
    public TextView ftext;
    public RecyclerViewHoldersFinderTitle(View itemView) {
        super(itemView);
        ftext = (TextView)itemView.findViewById(R.id.text_finder_title);
    }
}
