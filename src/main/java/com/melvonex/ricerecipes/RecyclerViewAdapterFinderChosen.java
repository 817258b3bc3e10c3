/*
 * Shows the ingredients chosen in SmartRecipeFinder as list_finder_chosen rows, each with a photo,
 * a name and a close button. A tap on the close button passes the row's position back to the
 * finder through itemsremoveonclick.
 */
package com.melvonex.ricerecipes;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/** The chosen ingredients; the close button takes one out. */
public class RecyclerViewAdapterFinderChosen extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Object> itemList;
    private FragmentActivity context;
    private SmartRecipeFinder finder;

    public RecyclerViewAdapterFinderChosen(FragmentActivity context, List<Object> itemList, SmartRecipeFinder finder) {
        this.itemList = itemList;
        this.context = context;
        this.finder = finder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHoldersFinderChosen(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_finder_chosen, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
        RecyclerViewHoldersFinderChosen holder = (RecyclerViewHoldersFinderChosen) holders;
        ItemObjectFinder iitemList = (ItemObjectFinder) itemList.get(position);
        // Unlike the other tile adapters, no placeholder is set here, so the image area stays
        // empty until loading ends.
        Glide.with(context).load(iitemList.getImgurl()).crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.gphoto);
        holder.gname.setText(iitemList.getLanging());
        holder.gclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the one bound for this row. After a removal, the rows below
                // shift down by one, so the list must be rebound. For example, after index 1 of
                // three is removed, the last row becomes index 1, but without a rebind its button
                // would still pass 2.
                finder.itemsremoveonclick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
