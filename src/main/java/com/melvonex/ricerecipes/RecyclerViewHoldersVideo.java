/*
 * Caches the views of a video card: the card, main image, channel image, channel name and title.
 * Both RecyclerViewAdapterVideo and RecyclerViewAdapterVideoSearch use it with different layouts.
 * The search adapter touches only the card, image and title, so its layout needs only those ids.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHoldersVideo extends RecyclerView.ViewHolder {
    public CardView listcard;
    public ImageView image;
    public ImageView channelimg;
    public TextView channelname;
    public TextView storytitle;
    public RecyclerViewHoldersVideo(View itemView) {
        super(itemView);
        listcard = (CardView) itemView.findViewById(R.id.listcard);
        image = (ImageView)itemView.findViewById(R.id.image);
        channelimg = (ImageView)itemView.findViewById(R.id.channelimg);
        channelname = (TextView)itemView.findViewById(R.id.channelname);
        storytitle = (TextView)itemView.findViewById(R.id.storytitle);
    }
}
