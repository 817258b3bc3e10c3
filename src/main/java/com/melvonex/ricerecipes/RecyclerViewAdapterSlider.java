/*
 * Fills Home's slider from three parallel arrays, where the same index describes one tile: its
 * heading, its target and its image. A tap hides the search box and places a new screen on the
 * back stack, chosen by the target value.
 */
package com.melvonex.ricerecipes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** Home's top slider: kitchen stories ("videos") and the seasonal collections. */
public class RecyclerViewAdapterSlider extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity context;
    private String[] headings;
    private String[] qsources;
    private String[] images;

    public RecyclerViewAdapterSlider(FragmentActivity context, String[] headings, String[] qsources, String[] images) {
        this.context = context;
        this.headings = headings;
        this.qsources = qsources;
        this.images = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerViewHoldersSliderItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_tile, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
        RecyclerViewHoldersSliderItem holder = (RecyclerViewHoldersSliderItem) holders;
        Glide.with(context).load(images[position]).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.gphoto);
        holder.gname.setText(headings[position]);
        holder.listcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the static search box from MainActivity before the new screen comes in.
                MainActivity.search.setVisibility(View.GONE);
                Fragment fragment;
                String tag;
                // "videos" opens the kitchen stories grid; any other value is passed as the
                // category of a seasonal grid.
                if (qsources[position].equals("videos")) {
                    fragment = new VideosGridFragment();
                    tag = "videosgrid";
                } else {
                    fragment = new SeasonalGridFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("category", qsources[position]);
                    fragment.setArguments(bundle);
                    tag = "gridpage";
                }
                context.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right)
                        .replace(R.id.frame_container, fragment, tag).addToBackStack(tag).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The shortest of the three arrays sets the tile count, so no array is read past its end:
        // lengths 5, 4 and 5 show 4 tiles.
        return Math.min(headings.length, Math.min(qsources.length, images.length));
    }
}
