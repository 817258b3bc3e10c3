/*
 * Shows a list whose entries are either UnifiedNativeAdView objects or recipe items.
 * getItemViewType sorts each entry by its class. Recipe rows go entirely to the superclass. Ad
 * rows get an empty listview_nativead container, and the ad view stored in the list is moved into
 * it at bind time.
 */
package com.melvonex.ricerecipes;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

/** The recipe cards of the category grid, with the native ad views that GridFragment mixes in. */
public class RecyclerViewAdapter extends RecyclerViewAdapterGrids {
    /**
     * Any entry that is not a UnifiedNativeAdView gets type 0 and is left to the superclass.
     */
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 1;

    public RecyclerViewAdapter(FragmentActivity context, List<Object> itemList) {
        super(context, itemList);
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) instanceof UnifiedNativeAdView ? NATIVE_EXPRESS_AD_VIEW_TYPE : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == NATIVE_EXPRESS_AD_VIEW_TYPE) {
            return new NativeExpressAdviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_nativead, null));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        if (getItemViewType(position) != NATIVE_EXPRESS_AD_VIEW_TYPE) {
            super.onBindViewHolder(holders, position);
            return;
        }
        // itemList is the list passed to the constructor and kept by the superclass.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) itemList.get(position);
        ViewGroup adCardView = (ViewGroup) holders.itemView;
        // A reused container may still hold the ad of an earlier position, so it is emptied first.
        adCardView.removeAllViews();
        // A view can have only one parent. If the ad were still attached to an older card, addView
        // would throw IllegalStateException.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adCardView.addView(adView);
    }
}
