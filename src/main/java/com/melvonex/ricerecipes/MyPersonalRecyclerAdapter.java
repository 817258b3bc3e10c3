/*
 * Feeds a list of FeedItem into list_grid cards. Each bind loads the thumbnail with Glide, sets
 * the title and the duration text, and makes a tap open that recipe through
 * DetailsSearchFragment.open. The list is held by reference, so after it changes the owner must
 * call notifyDataSetChanged for the cards to follow.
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

/** Home's row of recipes recommended for this device. */
public class MyPersonalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity context;
    private List<FeedItem> feedItemList;

    public MyPersonalRecyclerAdapter(FragmentActivity context, List<FeedItem> feedItemList) {
        this.context = context;
        this.feedItemList = feedItemList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_* attributes of the root of list_grid.
        return new RecyclerViewHolders(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHolders holder = (RecyclerViewHolders) holders;
        final FeedItem feedItem = feedItemList.get(position);
        // The loading drawable shows until the image arrives. DiskCacheStrategy.ALL keeps both the
        // downloaded source and the resized result on disk.
        Glide.with(context).load(feedItem.getThumbnail()).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.gphoto);
        holder.gname.setText(feedItem.getTitle());
        // A duration of "25" shows as "25 min", and an empty one shows nothing. The duration must
        // not be null, because isEmpty is called on it.
        holder.gduration.setText(feedItem.getDuration().isEmpty() ? "" : feedItem.getDuration() + " min");
        holder.listcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // feedItem is final, so each card's listener keeps the item of the position it was
                // bound for.
                DetailsSearchFragment.open(context, feedItem.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemList.size();
    }
}
