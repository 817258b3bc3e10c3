/*
 * Binds a list of recipe tiles to the grid layout, each showing a picture, name, calories,
 * duration and favourite count, and opens the recipe page for the tile's id when its card is
 * tapped.
 */
package com.melvonex.ricerecipes;

import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class RecyclerViewAdapterGrids extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance shares one typeface, which is loaded again each time an adapter is
     * made.
     */
    private static Typeface typeFace = null;
    /**
     * Typed as Object, but every element must be an ItemObject because onBindViewHolder casts each
     * one.
     */
    List<Object> itemList;
    FragmentActivity context;

    public RecyclerViewAdapterGrids(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList;
        this.context = context;
        typeFace = ResourcesCompat.getFont(context, R.font.roboto);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid, null);
        return new RecyclerViewHolders(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHolders holder = (RecyclerViewHolders) holders;
        final ItemObject iitemList = (ItemObject) itemList.get(position);
        Glide.with(context).load(iitemList.getSource()).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.gphoto);
        // The name shown on the tile comes from getQsource.
        holder.gname.setText(iitemList.getQsource());
        holder.gname.setTypeface(typeFace);
        holder.gcalorie.setText(iitemList.getCalories() + " kcal");
        holder.gduration.setText(iitemList.getDuration() + " min");
        holder.gfavcount.setText(iitemList.getFavcount());
        holder.listcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the same entry point as the other screens, passing the item's id as
                // the recipe id.
                DetailsSearchFragment.open(context, iitemList.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
