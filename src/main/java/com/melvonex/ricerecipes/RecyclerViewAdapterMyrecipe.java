package com.melvonex.ricerecipes;

import android.support.v4.app.FragmentActivity;

import java.util.List;

/** The recipes the user added: tiles that open the recipe. */
public class RecyclerViewAdapterMyrecipe extends RecyclerViewAdapterFav {

    /**
     * Adds nothing to RecyclerViewAdapterFav; tiles and taps come from it.
     */
    public RecyclerViewAdapterMyrecipe(FragmentActivity context, List<Object> itemList) {
        super(context, itemList);
    }
}
