/*
 * Stand-in for MaterialDrawer's Drawer (library not served here). A panel over the activity's content
 * with one row per item; it is shown by openDrawer() and hidden by closeDrawer() or after an item is
 * tapped. A tap, or setSelection(identifier, true), reaches the item click listener.
 */
package com.mikepenz.materialdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

public class Drawer {

    public interface OnDrawerItemClickListener {
        boolean onItemClick(View view, int position, IDrawerItem drawerItem);
    }

    private final LinearLayout mPanel;
    private final List<IDrawerItem> mItems;
    private final OnDrawerItemClickListener mListener;

    Drawer(Activity activity, List<IDrawerItem> items, OnDrawerItemClickListener listener) {
        mItems = items;
        mListener = listener;
        mPanel = new LinearLayout(activity);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        mPanel.setBackgroundColor(Color.WHITE);
        mPanel.setClickable(true);
        mPanel.setVisibility(View.GONE);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = new TextView(activity);
            row.setText(items.get(i).getName());
            row.setPadding(32, 24, 32, 24);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    click(position, true);
                }
            });
            mPanel.addView(row);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mPanel,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the panel at once, with no slide, unlike the real drawer, which animates in from the
     * side.
     */
    public void openDrawer() {
        mPanel.setVisibility(View.VISIBLE);
        mPanel.bringToFront();
    }

    public void closeDrawer() {
        mPanel.setVisibility(View.GONE);
    }


    public void setSelection(long identifier, boolean fireOnClick) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getIdentifier() == identifier) {
                click(i, fireOnClick);
                return;
            }
        }
    }

    private void click(int position, boolean fire) {
        for (int i = 0; i < mPanel.getChildCount(); i++) {
            mPanel.getChildAt(i).setSelected(i == position);
        }
        if (fire && (mListener == null || !mListener.onItemClick(mPanel.getChildAt(position), position, mItems.get(position)))) {
            closeDrawer();
        }
    }
}
