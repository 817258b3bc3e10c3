/* Stand-in for MaterialDrawer's DrawerBuilder (library not served here). */
package com.mikepenz.materialdrawer;

import android.app.Activity;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawerBuilder {

    private Activity mActivity;
    private final List<IDrawerItem> mItems = new ArrayList<>();
    private Drawer.OnDrawerItemClickListener mListener;

    public DrawerBuilder withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public DrawerBuilder addDrawerItems(IDrawerItem... items) {
        mItems.addAll(Arrays.asList(items));
        return this;
    }

    public DrawerBuilder withOnDrawerItemClickListener(Drawer.OnDrawerItemClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * There is no activity check: without withActivity, Drawer fails on a null activity, while the
     * real builder throws its own error first.
     */
    public Drawer build() {
        return new Drawer(mActivity, mItems, mListener);
    }
}
