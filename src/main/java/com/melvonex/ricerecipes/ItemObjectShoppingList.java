/*
 * Pairs an id and a name with the list of ingredient lines for one shopping-list entry.
 */
package com.melvonex.ricerecipes;

import java.util.ArrayList;

public class ItemObjectShoppingList {

    private String id;
    private String name;
    private ArrayList<String> ings;

    public ItemObjectShoppingList(String id, String name, ArrayList<String> ings) {
        this.id = id;
        this.name = name;
        // The list is stored as given, not copied, so later changes by the caller or through
        // getIngs show up in this object.
        this.ings = ings;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getIngs() {
        return ings;
    }
}
