/* Stand-in for MaterialDrawer's PrimaryDrawerItem (library not served here): a name and an identifier. */
package com.mikepenz.materialdrawer.model;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

public class PrimaryDrawerItem implements IDrawerItem {

    private String mName;
    private long mIdentifier = -1;

    public PrimaryDrawerItem withName(String name) {
        mName = name;
        return this;
    }

    public PrimaryDrawerItem withIdentifier(long identifier) {
        mIdentifier = identifier;
        return this;
    }

    @Override
    public long getIdentifier() {
        return mIdentifier;
    }

    @Override
    public String getName() {
        return mName;
    }
}
