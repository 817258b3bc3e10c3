/*
 * Draws a list of ItemObjectFav entries as list_tile tiles with a photo and a name in the Roboto
 * font. A tap on a tile opens that recipe through DetailsSearchFragment.open. The list is typed as
 * List<Object>, but this adapter only reads ItemObjectFav entries from it.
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

/** Recipe tiles (id, name, photo) that open the recipe. */
public class RecyclerViewAdapterFav extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static, so every instance shares one font. Each constructor call loads it again, and the
     * last one loaded wins.
     */
    private static Typeface typeFace = null;
    List<Object> itemList;
    FragmentActivity context;

    public RecyclerViewAdapterFav(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList;
        this.context = context;
        typeFace = ResourcesCompat.getFont(context, R.font.roboto);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the root layout_* attributes of list_tile are not applied.
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tile, null);
        return new RecyclerViewHoldersFav(layoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHoldersFav holder = (RecyclerViewHoldersFav) holders;
        // Every entry must be an ItemObjectFav. List<Object> accepts anything at compile time, and
        // any other type fails here with ClassCastException.
        final ItemObjectFav iitemList = (ItemObjectFav) itemList.get(position);
        Glide.with(context).load(iitemList.getPhoto()).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.gphoto);
        holder.gname.setText(iitemList.getName());
        // Set on every bind, because reused holders keep whatever font they were last given.
        holder.gname.setTypeface(typeFace);
        holder.listcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The final local is captured, so each tile opens the recipe it was bound to.
                DetailsSearchFragment.open(context, iitemList.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
