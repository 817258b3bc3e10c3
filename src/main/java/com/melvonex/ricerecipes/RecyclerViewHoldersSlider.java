/*
 * Holds the views of a header row: a slider container, a top RecyclerView, four buttons, a
 * third-row container, the recommendation and more labels, and a personal RecyclerView. Every view
 * is found by id once in the constructor. Each cast requires the view under that id to match the
 * declared type. The two nested RecyclerViews need adapters set by binding code.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RecyclerViewHoldersSlider extends RecyclerView.ViewHolder{
    public RelativeLayout relslider;
    public RecyclerView listtop;
    public Button topbutton1,topbutton2,topbutton3,topbutton4;
    public LinearLayout linrow3;
    public TextView textrecom;
    public TextView textmore;
    public RecyclerView personal_view;
    public RecyclerViewHoldersSlider(View itemView) {
        super(itemView);
        relslider = (RelativeLayout) itemView.findViewById(R.id.relslider);
        listtop = (RecyclerView) itemView.findViewById(R.id.listtop);
        topbutton1 = (Button)itemView.findViewById(R.id.topbutton1);
        topbutton2 = (Button)itemView.findViewById(R.id.topbutton2);
        topbutton3 = (Button)itemView.findViewById(R.id.topbutton3);
        topbutton4 = (Button)itemView.findViewById(R.id.topbutton4);
        linrow3 = (LinearLayout) itemView.findViewById(R.id.linrow3);
        textrecom = (TextView)itemView.findViewById(R.id.textrecom);
        textmore = (TextView)itemView.findViewById(R.id.textmore);
        personal_view = (RecyclerView) itemView.findViewById(R.id.personal_view);
    }
}
