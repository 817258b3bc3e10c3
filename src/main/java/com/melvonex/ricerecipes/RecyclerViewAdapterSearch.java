package com.melvonex.ricerecipes;

import android.support.v4.app.FragmentActivity;

import java.util.List;

/** The search results: recipe tiles that open the recipe. */
public class RecyclerViewAdapterSearch extends RecyclerViewAdapterFav {

    /**
     * Adds nothing to RecyclerViewAdapterFav; tiles and taps come from it.
     */
    public RecyclerViewAdapterSearch(FragmentActivity context, List<Object> itemList) {
        super(context, itemList);
    }
}
