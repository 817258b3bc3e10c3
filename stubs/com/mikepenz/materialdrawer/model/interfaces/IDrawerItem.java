/* Stand-in for MaterialDrawer's IDrawerItem (library not served here). */
package com.mikepenz.materialdrawer.model.interfaces;

public interface IDrawerItem {
    long getIdentifier();

    String getName();
}
