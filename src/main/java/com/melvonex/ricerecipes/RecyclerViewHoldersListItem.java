/*
 * Holds an inner list item: the name from textView2, the photo from imageView5, and the inneritem
 * LinearLayout kept as listcard. Each is found once so binding reads fields instead of searching
 * again.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecyclerViewHoldersListItem extends RecyclerView.ViewHolder{
    public TextView gname;
    public ImageView gphoto;
    public LinearLayout listcard;
    public RecyclerViewHoldersListItem(View itemView) {
        super(itemView);
        gname = (TextView)itemView.findViewById(R.id.textView2);
        gphoto = (ImageView)itemView.findViewById(R.id.imageView5);
        listcard = (LinearLayout) itemView.findViewById(R.id.inneritem);
    }
}
