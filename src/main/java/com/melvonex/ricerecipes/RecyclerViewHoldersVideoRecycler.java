/*
 * Holds a row with a nested videolist RecyclerView and two labels, videos and recipes, all found
 * once by id. Binding code must give the nested list its adapter.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class RecyclerViewHoldersVideoRecycler extends RecyclerView.ViewHolder {
    public RecyclerView videolist;
    public TextView videos;
    public TextView recipes;
    public RecyclerViewHoldersVideoRecycler(View itemView) {
        super(itemView);
        videolist = (RecyclerView) itemView.findViewById(R.id.videolist);
        videos = (TextView)itemView.findViewById(R.id.videos);
        recipes = (TextView)itemView.findViewById(R.id.recipes);
    }
}
