/*
 * Holds the name label, photo and card of a favourites row, each found once by id when the holder
 * is built, so every bind reuses them.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHoldersFav extends RecyclerView.ViewHolder{
    public TextView gname;
    public ImageView gphoto;
    public CardView listcard;
    public RecyclerViewHoldersFav(View itemView) {
        super(itemView);
        gname = (TextView)itemView.findViewById(R.id.textview1);
        gphoto = (ImageView)itemView.findViewById(R.id.image);
        listcard = (CardView) itemView.findViewById(R.id.listcard);
    }
}
