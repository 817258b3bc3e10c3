/*
 * Shows search results, which are ItemObjectFav entries, in RecyclerViewHoldersVideo cards with a
 * fit-centred photo and the item's name. A tap starts VideoFragment with the same six extras the
 * video list uses. Here the item's id serves both as the story address and as the key in a YouTube
 * thumbnail address. The channel and description extras go out empty.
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

public class RecyclerViewAdapterVideoSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    ItemObjectFav iitemList;
    private static Typeface typeFace = null;
    private List<Object> itemList;
    private FragmentActivity context;

    public RecyclerViewAdapterVideoSearch(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList;
        this.context = context;
        typeFace = ResourcesCompat.getFont(context, R.font.roboto);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_video_search, null);
        RecyclerViewHoldersVideo rcv = new RecyclerViewHoldersVideo(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHoldersVideo holder = (RecyclerViewHoldersVideo) holders;

        iitemList = (ItemObjectFav) itemList.get(position);
        // fitCenter keeps the whole photo visible, where the video list crops with centerCrop.
        Glide.with(context).load(iitemList.getPhoto()).crossFade().fitCenter().placeholder(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        holder.storytitle.setText(iitemList.getName());
        holder.storytitle.setTypeface(typeFace);
        holder.storytitle.setTextColor(Color.parseColor("#000000"));
        // Only the image, title and card are set, and the holder's channel views are left as
        // inflated.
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
            iitemList = (ItemObjectFav) itemList.get(mPosition);
            Intent i = new Intent(context, com.melvonex.ricerecipes.VideoFragment.class);
            // The raw id itself is sent as the story address.
            i.putExtra("storyurl",iitemList.getId());
            // For an id abc the image address ends in /vi/abc/hqdefault.jpg.
            i.putExtra("storyimgurl","https://i.ytimg.com/vi/"+iitemList.getId()+"/hqdefault.jpg");
            // The channel and description extras go out as empty strings.
            i.putExtra("auther","");
            i.putExtra("autherimg","");
            i.putExtra("storytitle",iitemList.getName());
            i.putExtra("storydesc","");
            context.startActivity(i);
        }
    }
}
