/*
 * Holds the views of a recipe grid card: the name, calorie, duration and favourite-count labels, a
 * photo and the clickable card. Each is looked up once by id in the constructor, so binding code
 * reads fields instead of searching the view tree.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHolders extends RecyclerView.ViewHolder{
    public TextView gname;
    public TextView gcalorie;
    public TextView gduration;
    public TextView gfavcount;
    public ImageView gphoto;
    public CardView listcard;
    public RecyclerViewHolders(View itemView) {
        super(itemView);
        gname = (TextView)itemView.findViewById(R.id.textview1);
        gcalorie = (TextView)itemView.findViewById(R.id.gridcalorie);
        gduration = (TextView)itemView.findViewById(R.id.gridclock);
        gfavcount = (TextView)itemView.findViewById(R.id.gridheart);
        gphoto = (ImageView)itemView.findViewById(R.id.image);
        listcard = (CardView) itemView.findViewById(R.id.listcard);
    }
}
