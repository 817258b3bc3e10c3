/*
 * Caches an ingredient row's name label, image and the LinearLayout under id inglin, found once at
 * construction. Any id missing from the row layout leaves its field null.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecyclerViewHoldersIngredient extends RecyclerView.ViewHolder{
    public TextView ingname;
    public ImageView ingbtn;
    public LinearLayout inglin;
    public RecyclerViewHoldersIngredient(View itemView) {
        super(itemView);
        ingname = (TextView)itemView.findViewById(R.id.textView2);
        ingbtn = (ImageView)itemView.findViewById(R.id.imageViewlist1);
        inglin = (LinearLayout)itemView.findViewById(R.id.inglin);
    }
}
