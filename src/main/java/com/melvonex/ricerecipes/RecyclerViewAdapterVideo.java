/*
 * Binds ItemObjectVideo entries into RecyclerViewHoldersVideo cards that show a story image, a
 * channel image and name, and a title. A tap starts VideoFragment through an Intent that carries
 * six of the item's text fields. The channel name and image are hidden when their values are empty
 * strings. The font sits in a static field shared by all instances and is replaced by each
 * constructor.
 */
package com.melvonex.ricerecipes;

import android.content.Intent;
import android.graphics.Color;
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

public class RecyclerViewAdapterVideo extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Overwritten by each bind and each tap, so it keeps no per-row state.
     */
    ItemObjectVideo iitemList;
    private static Typeface typeFace = null;
    private List<Object> itemList;
    private FragmentActivity context;

    public RecyclerViewAdapterVideo(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList;
        this.context = context;
        typeFace = ResourcesCompat.getFont(context, R.font.roboto);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video, null);
        RecyclerViewHoldersVideo rcv = new RecyclerViewHoldersVideo(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHoldersVideo holder = (RecyclerViewHoldersVideo) holders;

        iitemList = (ItemObjectVideo) itemList.get(position);
        // The story image gets a loading placeholder, and the channel image below has none.
        Glide.with(context).load(iitemList.getStoryimgurl()).crossFade().centerCrop().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        Glide.with(context).load(iitemList.getAutherimg()).crossFade().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.channelimg);
        holder.channelname.setText(iitemList.getAuther());
        holder.channelname.setTypeface(typeFace);
        holder.channelname.setTextColor(Color.parseColor("#000000"));
        // Both branches set visibility because a recycled holder may still be hidden from an
        // earlier item.
        if(iitemList.getAuther().equals("")){
            holder.channelname.setVisibility(View.GONE);
        }else{
            holder.channelname.setVisibility(View.VISIBLE);
        }
        if(iitemList.getAutherimg().equals("")){
            holder.channelimg.setVisibility(View.GONE);
        }else{
            holder.channelimg.setVisibility(View.VISIBLE);
        }
        holder.storytitle.setText(iitemList.getStorytitle());
        holder.storytitle.setTypeface(typeFace);
        holder.storytitle.setTextColor(Color.parseColor("#000000"));
        holder.listcard.setOnClickListener(new OnItemClickListener(position));

    }

    @Override
    public int getItemCount() {
        return this.itemList.size();
    }

    private class OnItemClickListener implements View.OnClickListener  {
        private int mPosition;
        OnItemClickListener(int position){
            mPosition = position;
        }
        @Override
        public void onClick(View view) {
            // Looks up the item by the position captured at bind time.
            iitemList = (ItemObjectVideo) itemList.get(mPosition);
            // Launched with startActivity, so the target class must be registered as an activity.
            Intent i = new Intent(context, com.melvonex.ricerecipes.VideoFragment.class);
            // These six keys are the same ones the search adapter sends, and the receiving screen
            // must read them under these names.
            i.putExtra("storyurl",iitemList.getStoryurl());
            i.putExtra("storyimgurl",iitemList.getStoryimgurl());
            i.putExtra("auther",iitemList.getAuther());
            i.putExtra("autherimg",iitemList.getAutherimg());
            i.putExtra("storytitle",iitemList.getStorytitle());
            i.putExtra("storydesc",iitemList.getStorydesc());
            context.startActivity(i);
        }
    }
}
