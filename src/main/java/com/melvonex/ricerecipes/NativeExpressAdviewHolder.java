/*
 * Plain RecyclerView holder for one item view, with no extra fields or behaviour.
 */
package com.melvonex.ricerecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NativeExpressAdviewHolder extends RecyclerView.ViewHolder{
    NativeExpressAdviewHolder(View view){
        super(view);
    }
}
