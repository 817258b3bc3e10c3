/*
 * Holds a titled section row: the textView1 title, a popup image, and a nested RecyclerView named
 * innerlist. The code that binds this holder must set the nested list's own adapter and layout
 * manager.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RecyclerViewHoldersListTitle extends RecyclerView.ViewHolder{
    public TextView gname;
    public RecyclerView innerlist;
    public ImageView popup;
    public RecyclerViewHoldersListTitle(View itemView) {
        super(itemView);
        gname = (TextView)itemView.findViewById(R.id.textView1);
        innerlist = (RecyclerView) itemView.findViewById(R.id.innerlist);
        popup = (ImageView)itemView.findViewById(R.id.popup);
    }
}
