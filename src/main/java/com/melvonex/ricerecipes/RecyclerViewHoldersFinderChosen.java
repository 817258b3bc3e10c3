/*
 * Caches the views of a chosen-item finder row: the name label, the photo, the card and the image
 * under id btnclose. Each is found once in the constructor and kept in a public field for binding
 * code.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHoldersFinderChosen extends RecyclerView.ViewHolder{
    public TextView gname;
    public ImageView gphoto;
    public ImageView gclose;
    public CardView listcard;
    public RecyclerViewHoldersFinderChosen(View itemView) {
        super(itemView);
        gname = (TextView)itemView.findViewById(R.id.textview1);
        gphoto = (ImageView)itemView.findViewById(R.id.image);
        gclose = (ImageView)itemView.findViewById(R.id.btnclose);
        listcard = (CardView) itemView.findViewById(R.id.listcard);
    }
}
