/*
 * Lays out five sections in one flat list: each section is a String title row followed by its
 * ItemObjectFinder tiles. The title positions come from the section lengths given to the
 * constructor. getItemViewType marks those positions as TITLE, and both onCreateViewHolder and
 * onBindViewHolder branch on that type. A tap on a tile hands its position to the
 * SmartRecipeFinder that owns the list.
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

/** The finder's five sections: a title row, then the section's ingredient tiles. */
public class RecyclerViewAdapterFinder extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TITLE = 1;
    private List<Object> itemList;
    private FragmentActivity context;
    private SmartRecipeFinder finder;
    /**
     * The five list positions that hold title rows.
     */
    private int[] titles;

    public RecyclerViewAdapterFinder(FragmentActivity context, List<Object> itemList, int veglen, int fruitlen, int nonveglen, int otherlen, int preflen, SmartRecipeFinder finder) {
        this.itemList = itemList;
        this.context = context;
        this.finder = finder;
        // Each earlier title shifts a section by one. With veglen 3, fruitlen 2, nonveglen 4 and
        // otherlen 1, the titles land at 0, 4, 7, 12 and 14, and the tiles fill 1–3, 5–6, 8–11, 13
        // and 15 onward. itemList must be built in exactly this order.
        titles = new int[]{0, veglen + 1, veglen + fruitlen + 2, veglen + fruitlen + nonveglen + 3, veglen + fruitlen + nonveglen + otherlen + 4};
    }

    @Override
    public int getItemViewType(int position) {
        // Checks the five stored positions in turn; any position not among them is a tile.
        for (int title : titles) {
            if (position == title) {
                return TITLE;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TITLE) {
            return new RecyclerViewHoldersFinderTitle(inflater.inflate(R.layout.list_finder_title, null));
        }
        return new RecyclerViewHoldersFinder(inflater.inflate(R.layout.list_tile, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
        if (getItemViewType(position) == TITLE) {
            ((RecyclerViewHoldersFinderTitle) holders).ftext.setText((String) itemList.get(position));
            return;
        }
        RecyclerViewHoldersFinder holder = (RecyclerViewHoldersFinder) holders;
        // Every entry that is not at a title position must be an ItemObjectFinder.
        ItemObjectFinder iitemList = (ItemObjectFinder) itemList.get(position);
        Glide.with(context).load(iitemList.getImgurl()).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.gphoto);
        holder.gname.setText(iitemList.getLanging());
        holder.listcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed when the tile is bound, so the list must be rebound after
                // entries move for the finder to get the right index.
                finder.itemsonclick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }
}
