/*
 * Wraps a List<Object> of mixed items. The constructor and set replace the initial empty ArrayList
 * with the caller's list, which getAllitems returns by reference.
 */
package com.melvonex.ricerecipes;

import java.util.ArrayList;
import java.util.List;

public class ItemObjectVideoList {

    private List<Object> allitems = new ArrayList<Object>();

    public ItemObjectVideoList(List<Object> allitems) {
        this.allitems = allitems;
    }

    public List<Object> getAllitems() {
        return this.allitems;
    }

    public void set(List<Object> allitems) {
        this.allitems = allitems;
    }
}
