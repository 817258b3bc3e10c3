/*
 * Holds the home row views used by RecyclerViewAdapterSub: the name label, the photo, the
 * RelativeLayout that takes taps, and the all-recipes label that this adapter hides. The listcard
 * cast requires that id to be a RelativeLayout in the inflated layout.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecyclerViewHoldersHome extends RecyclerView.ViewHolder{
    public TextView gname;
    public ImageView gphoto;
    public RelativeLayout listcard;
    public TextView textallrecipe;
    public RecyclerViewHoldersHome(View itemView) {
        super(itemView);
        gname = (TextView)itemView.findViewById(R.id.textview1);
        gphoto = (ImageView)itemView.findViewById(R.id.image);
        listcard = (RelativeLayout) itemView.findViewById(R.id.listcard);
        textallrecipe = (TextView)itemView.findViewById(R.id.textallrecipe);
    }
}
