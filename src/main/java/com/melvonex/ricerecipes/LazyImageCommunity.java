/*
 * Turns three parallel string arrays (message HTML, poster names and image URLs) into list rows,
 * loading each picture with Glide and rendering each message as HTML with clickable links.
 * Recycled rows keep their child views in a ViewHolder stored as the view tag. Tapping a message
 * that holds the red underlined bold marker replaces frame_container with a new fragment. An
 * "ids|" prefix opens a details page with those ids; otherwise the marked text becomes a search
 * query. The names array sets the row count, so the other two arrays must be at least as long.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LazyImageCommunity extends BaseAdapter implements View.OnClickListener 
{
    private FragmentActivity activity;
    private String[] data, img, name;
    /**
     * Static, so every adapter instance shares it, and each construction overwrites it with the
     * same font.
     */
    private static Typeface typeFace = null;
    private LayoutInflater inflater = null;

    public LazyImageCommunity(FragmentActivity a, String[] d, String[] names, String [] imgs) 
    {
        activity = a;
        data = d;
        name = names;
        img = imgs;
        // Loading the font once here avoids resolving it again for every row bind.
        typeFace = ResourcesCompat.getFont(activity, R.font.roboto_light);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public int getCount() 
    {
        // If data or img is shorter than name, getView throws ArrayIndexOutOfBoundsException for
        // the extra rows.
        return name.length;
    }


    public Object getItem(int position) 
    {
        // Returns the position itself rather than the row's data.
        return position;
    }


    public long getItemId(int position) 
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View vi = convertView;
        final ViewHolder holder;

        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) 
        {
            vi = inflater.inflate(R.layout.list_row_community, null);
            holder = new ViewHolder();
            holder.image = (ImageView) vi.findViewById(R.id.image);
            holder.text1 = (TextView) vi.findViewById(R.id.msgtext);
            holder.text2 = (TextView) vi.findViewById(R.id.nametext);

            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder) vi.getTag();
        }

        final ImageView image = holder.image;
        TextView text1 = holder.text1;
        TextView text2 = holder.text2;

        // The profile drawable shows until the image arrives, and DiskCacheStrategy.ALL keeps both
        // the downloaded and the cropped image on disk.
        Glide.with(activity).load(img[position]).crossFade().centerCrop().placeholder(R.drawable.profile).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        String msgtxt = data[position];

        // Messages of the form "ids|<font ...>" show only the markup part
        if(data[position].contains("|<font color='red'><u><b>"))
        {
            // For example, "12,34|<font color='red'><u><b>Pilaf</b></u></font>" becomes "<font
            // color='red'><u><b>Pilaf</b></u></font>".
            msgtxt = msgtxt.substring(msgtxt.indexOf('<'), msgtxt.length());
        }

        text1.setText(Html.fromHtml(msgtxt));
        text1.setLinksClickable(true);
        text1.setMovementMethod(LinkMovementMethod.getInstance());
        // A new listener is attached on every bind, so a recycled row reacts for its current
        // position rather than an earlier one.
        text1.setOnClickListener(new OnItemClickListener(position));
        text1.setTypeface(typeFace);
        text1.setTextColor(Color.parseColor("#000000"));

        text2.setText(name[position]);
        text2.setTypeface(typeFace, Typeface.BOLD);
        text2.setTextColor(Color.parseColor("#000000"));
        return vi;
    }


    public void onClick(View v) 
    {
    }

    private class OnItemClickListener  implements View.OnClickListener 
    {           
        private int mPosition;
        OnItemClickListener(int position)
        {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) 
        {
            // Messages without the marker ignore taps.
            if(data[mPosition].contains("<font color='red'><u><b>"))
            {
                final Fragment fragment;
                FragmentTransaction tx;

                if(data[mPosition].contains("|<font color='red'><u><b>"))
                {
                    // With the example above, the ids passed on are "12,34".
                    String msgtxt = data[mPosition].substring(0, data[mPosition].indexOf('|'));

                    fragment = new DetailsSearchFragment();
                    Bundle args = new Bundle();
                    args.putString("ids", msgtxt);
                    fragment.setArguments(args);

                    FragmentManager fm= activity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    // Adding to the back stack lets Back return to this list.
                    ft.replace(R.id.frame_container, fragment, "detailpage").addToBackStack("detailpage").commit();
                }
                else
                {
                    // The non-greedy group captures the text between the marker's opening and
                    // closing tags, so "try <font color='red'><u><b>biryani</b></u></font>" yields
                    // "biryani".
                    String regexString = Pattern.quote("<font color='red'><u><b>") + "(.*?)" + Pattern.quote("</b></u></font>");
                    Pattern pattern = Pattern.compile(regexString);
                    Matcher matcher = pattern.matcher(data[mPosition]);
                    String textInBetween = "";

                    // When there are several markers, the last one wins; with no closing tag the
                    // query stays empty.
                    while(matcher.find()) 
                    {
                        textInBetween=matcher.group(1);
                    }

                    fragment = new GridDeeplinkFragment();
                    Bundle args = new Bundle();
                    args.putString("searchquery", textInBetween);
                    fragment.setArguments(args);

                    tx = activity.getSupportFragmentManager().beginTransaction();
                    tx.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    // Unlike commit(), this call still goes through after the activity has saved
                    // its state, at the cost of that change being lost on restore.
                    tx.replace(R.id.frame_container, fragment, "search").addToBackStack("search").commitAllowingStateLoss();
                }
            }
        }
    }

    public static class ViewHolder
    {
        public TextView text1, text2;
        public RelativeLayout reviewrel;
        public ImageView image;
    }
}
