/*
 * Drives the home screen list from a mixed item list. Position 0 is a header built from an
 * ItemObjectHome, some positions hold native ad views for users whose "premiumuser" preference is
 * 0, and the rest are category cards built from ItemObjectFav. getItemViewType reads that
 * preference on every call, and onBindViewHolder calls it again to choose its cast, so the object
 * at each position must match the type chosen there. Header buttons and category cards replace the
 * fragment in frame_container under the back-stack tag "gridpage". An interstitial is loaded at
 * construction and again after each close, and a category tap shows it when the minute stored in
 * "advar" is far enough from the current minute.
 */
package com.melvonex.ricerecipes;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecyclerViewAdapterHome extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Object> itemList;
    private FragmentActivity context;
    /**
     * Static, so every adapter instance shares it, and each construction reloads it; used for the
     * category card names.
     */
    private static Typeface typeFace=null;
    /**
     * Regular Roboto, applied with Typeface.BOLD to the section headings.
     */
    private static Typeface itypeFace=null;
    /**
     * Also the value getItemViewType returns for any position it does not single out, since its
     * result starts at 0.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int TOPVIEW = 1;
    private static final int NATIVE_EXPRESS_AD_VIEW_TYPE = 2;
    /**
     * Header item from the most recent header bind, kept in a field rather than a local, so the
     * four top-button listeners read whichever header was bound last when they are clicked.
     */
    ItemObjectHome iiitemList;
    /**
     * Reassigned on each card bind and again inside the click listener, which reloads it from
     * mPosition before reading the category name.
     */
    ItemObjectFav iitemList;
    /**
     * One list reused across header binds; the personal adapter receives this same list object.
     */
    private List<FeedItem> feedItemList = new ArrayList<FeedItem>();
    private MyPersonalRecyclerAdapter personaladapter;
    /**
     * Shared by the constructor, requestNewInterstitial and the card click listener.
     */
    InterstitialAd mInterstitialAd;


    public RecyclerViewAdapterHome(FragmentActivity context, List<Object> itemList) {

        this.itemList = itemList;
        this.context = context;
        // Both fonts are resolved once here from the app's font resources.
        typeFace = ResourcesCompat.getFont(context, R.font.roboto_medium);
        itypeFace = ResourcesCompat.getFont(context, R.font.roboto);

        //interstitial ad
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.full_ad_unit_id));
        // Reloading on close keeps a fresh ad ready for the next card tap, because an interstitial
        // that has been shown is not shown again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load; the click listener only shows the ad once isLoaded reports true.
        requestNewInterstitial();

    } @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {

        RecyclerView.ViewHolder vh;
        switch (viewType) {

            case NATIVE_EXPRESS_AD_VIEW_TYPE:
                // Inflated with a null parent, so the parent's layout parameters are not applied
                // to the row root.
                View nativeExpressLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_nativead, null);
                NativeExpressAdviewHolder nrcv = new NativeExpressAdviewHolder(nativeExpressLayoutView);
                vh = nrcv;
                break;
            case TOPVIEW:
                View layoutView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.screen, null);
                RecyclerViewHoldersSlider rcv1 = new RecyclerViewHoldersSlider(layoutView1);
                vh = rcv1;
                break;
            case MENU_ITEM_VIEW_TYPE:
            // Catches MENU_ITEM_VIEW_TYPE and any other unknown type code.
            default:

                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, null);
                RecyclerViewHoldersHome rcv = new RecyclerViewHoldersHome(layoutView);
                vh = rcv;
                break;
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        int n=0;

        // Mode 0 is MODE_PRIVATE; the flag is reread on every call, so a change takes effect on
        // the next layout pass.
        SharedPreferences memorylocd = context.getSharedPreferences("pref",0);
        Integer premiumuser = memorylocd.getInt("premiumuser", 0);

        if(premiumuser==0) {

            // Example for a non-premium user: position 0 gives 1, positions 3 and 10 give 2, and
            // 1, 2, 4 and the rest give 0. The single bar is a non-short-circuit or, which gives
            // the same result on booleans.
            if (position == 0) {
                n = TOPVIEW;
            } else if (position == 3 | position == 10) {
                n = NATIVE_EXPRESS_AD_VIEW_TYPE;
            }
        }
        else {

            // For premium users only position 0 is special, so every other position binds as a
            // category card.
            if(position==0) {

                n=TOPVIEW;
            }
        }
        return n;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holders, int position) {


        // The type is recomputed rather than read from the holder, so the cast below relies on the
        // preference not having changed since the holder was created.
        switch (getItemViewType(position)) {
            case TOPVIEW:
                RecyclerViewHoldersSlider holderslider = (RecyclerViewHoldersSlider) holders;
                // The header position must hold an ItemObjectHome, or this cast throws
                // ClassCastException.
                iiitemList = (ItemObjectHome) itemList.get(position);

                // Horizontal, non-reversed layout for the slider strip.
                LinearLayoutManager linLayout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                holderslider.listtop.setLayoutManager(linLayout);

                //creating recyclerview adapter
                RecyclerViewAdapterSlider adapterSlider = new RecyclerViewAdapterSlider(context, iiitemList.getTmheadings(), iiitemList.getTmqphotos(),iiitemList.getTmStrings());
                //setting adapter to recyclerview
                holderslider.listtop.setAdapter(adapterSlider);

                // Entries 5 to 8 of the headings label the four buttons, so the headings array
                // needs at least nine entries.
                holderslider.topbutton1.setText(iiitemList.getTmheadings()[5]);
                holderslider.topbutton2.setText(iiitemList.getTmheadings()[6]);
                holderslider.topbutton3.setText(iiitemList.getTmheadings()[7]);
                holderslider.topbutton4.setText(iiitemList.getTmheadings()[8]);

                // Each top button opens SeasonalGridFragment with "category" taken from
                // getTmqphotos at the same index as its label, here 5.
                holderslider.topbutton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = (MainActivity) context;
                        // Hides the search view that MainActivity exposes statically, before the
                        // fragment is swapped.
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[5]);
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction =
                                context.getSupportFragmentManager().beginTransaction();
                        // Arguments are enter, exit, pop-enter and pop-exit, so going back plays
                        // the reverse slide.
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        // Adding to the back stack lets the back button return to the home list.
                        fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                    }
                });
                holderslider.topbutton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[6]);
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction =
                                context.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                    }
                });
                holderslider.topbutton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[7]);
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction =
                                context.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                    }
                });
                holderslider.topbutton4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity mainActivity = (MainActivity) context;
                        MainActivity.search.setVisibility(View.GONE);
                        Fragment fragment = new SeasonalGridFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("category", iiitemList.getTmqphotos()[8]);
                        fragment.setArguments(bundle);
                        FragmentTransaction fragmentTransaction =
                                context.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                    }
                });

                // The "more" link opens GridRecommendation with no arguments.
                holderslider.textmore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Fragment fragment = new GridRecommendation();
                        FragmentTransaction fragmentTransaction =
                                context.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
                    }
                });

                //personal recommendation
                if (iiitemList.getPmStrings().length != 0) {
                    // The personal recommendation block is shown only when pmStrings is non-empty;
                    // all four related views are toggled together.
                    holderslider.personal_view.setVisibility(View.VISIBLE);
                    holderslider.textrecom.setVisibility(View.VISIBLE);
                    holderslider.textmore.setVisibility(View.VISIBLE);
                    holderslider.linrow3.setVisibility(View.VISIBLE);


                    // Bold title, a line break, then the subtitle in small grey text, rendered
                    // through Html.fromHtml.
                    holderslider.textrecom.setText(Html.fromHtml(context.getString(R.string.recommended_title)+"<br><font color='#5b5b5b'><small>" + context.getString(R.string.recommended_subtitle) + "</small></font>"));
                    holderslider.textrecom.setTypeface(itypeFace, Typeface.BOLD);

                    String [] pmStrings = iiitemList.getPmStrings();
                    String [] pmqphotos = iiitemList.getPmqphotos();
                    String [] pmheadings = iiitemList.getPmheadings();
                    String [] pmduration = iiitemList.getPmduration();

                    // Cleared before refilling so that rebinding the header does not add duplicate
                    // entries.
                    feedItemList.clear();
                    // The loop is bounded by pmStrings, so pmqphotos, pmheadings and pmduration
                    // need at least as many entries. Headings become titles, pmStrings thumbnails,
                    // pmqphotos ids, and durations are trimmed.
                    for (int i = 0; i < pmStrings.length; i++) {

                        FeedItem feedItem = new FeedItem();

                        feedItem.setTitle(pmheadings[i]);
                        feedItem.setThumbnail(pmStrings[i]);
                        feedItem.setId(pmqphotos[i]);
                        feedItem.setDuration(pmduration[i].trim());
                        feedItemList.add(feedItem);

                    }

                    LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    holderslider.personal_view.setLayoutManager(layoutManager);
                   // A new adapter is built on each bind over the shared feedItemList.
                   personaladapter = new MyPersonalRecyclerAdapter(context, feedItemList);
                    holderslider.personal_view.setAdapter(personaladapter);

                }
                else {
                    // Hidden views use GONE so the empty block takes no space in the header.
                    holderslider.personal_view.setVisibility(View.GONE);
                    holderslider.textrecom.setVisibility(View.GONE);
                    holderslider.textmore.setVisibility(View.GONE);
                    holderslider.linrow3.setVisibility(View.GONE);
                }

                break;

            case NATIVE_EXPRESS_AD_VIEW_TYPE:

                SharedPreferences memorylocd = context.getSharedPreferences("pref",0);
                Integer premiumuser = memorylocd.getInt("premiumuser", 0);

                // The ad is attached only when the premium flag is 0; otherwise the holder is left
                // unfilled.
                if(premiumuser==0) {
                    NativeExpressAdviewHolder nativeExpressHolder = (NativeExpressAdviewHolder) holders;
                    // At ad positions the list must hold a UnifiedNativeAdView instead of a data
                    // item.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) itemList.get(position);
                    ViewGroup adCardView = (ViewGroup) nativeExpressHolder.itemView;


                    // Recycled holders may still hold an earlier ad, so the card is emptied first.
                    if (adCardView.getChildCount() > 0) {
                        adCardView.removeAllViews();
                    }

                    // A view can have only one parent; without detaching it from its previous
                    // card, addView would throw IllegalStateException.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }

                    // Add the native ad view to the card.
                    adCardView.addView(adView);
                }
                break;

            default:

                RecyclerViewHoldersHome holder = (RecyclerViewHoldersHome) holders;
                iitemList = (ItemObjectFav) itemList.get(position);

                // Glide shows the loading drawable until the photo arrives, then cross-fades it
                // in, center-cropped, caching both source and resized images on disk.
                Glide.with(context).load(iitemList.getPhoto())
                        .crossFade()
                        .centerCrop()
                        .placeholder(R.drawable.loading)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.gphoto);
                // Two lines: the id in upper case, then the app name in small text.
                holder.gname.setText(Html.fromHtml(iitemList.getId().toUpperCase() +"<br>" + "<small>" + context.getString(R.string.toolbarname) + "<small>"));
                holder.gname.setTypeface(typeFace);
                holder.gname.setTextColor(Color.parseColor("#ffffff"));

                // The categories heading appears above the card at position 1.
                if (position == 1) {

                    holder.textallrecipe.setVisibility(View.VISIBLE);
                    holder.textallrecipe.setText(Html.fromHtml(context.getString(R.string.categories_title)+"<br><font color='#5b5b5b'><small>" + context.getString(R.string.categories_subtitle) + "</small></font>"));
                    holder.textallrecipe.setTypeface(itypeFace, Typeface.BOLD);

                } else if (position == 2) {
                    // When the screen_size_finder resource is 2, the heading at position 2 is
                    // removed. Otherwise it is filled but INVISIBLE, so this card takes the same
                    // height as the one at position 1.
                    if (context.getResources().getInteger(R.integer.screen_size_finder) == 2) {
                        holder.textallrecipe.setVisibility(View.GONE);

                    } else {
                        holder.textallrecipe.setText(Html.fromHtml(context.getString(R.string.categories_title)+"<br><font color='#5b5b5b'><small>" + context.getString(R.string.categories_subtitle) + "</small></font>"));
                        holder.textallrecipe.setTypeface(itypeFace, Typeface.BOLD);
                        holder.textallrecipe.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Other positions must reset to GONE because a recycled holder may still show
                    // the heading.
                    holder.textallrecipe.setVisibility(View.GONE);
                }

                // A new listener captures the position at bind time.
                holder.listcard.setOnClickListener(new OnItemClickListener(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Handles a category card tap: it may show the interstitial, then it always opens GridFragment
     * for that category.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View arg0) {

            MainActivity mainActivity = (MainActivity) context;
            MainActivity.search.setVisibility(View.GONE);
            // Reloads the tapped item from the position captured at bind time.
            iitemList = (ItemObjectFav) itemList.get(mPosition);

            //interstitial ad on node click each 2 mins

            SharedPreferences memorylocd = context.getSharedPreferences("pref", 0);
            // "advar" must hold an integer string for parseInt; the value -1 turns the
            // interstitial off.
            String advar = memorylocd.getString("advar", "");
            Integer adveriable = Integer.parseInt(advar);

            if(adveriable!=-1) {

                // Only the minute within the hour is compared, not the full time.
                Calendar cal = Calendar.getInstance();
                int minute = cal.get(Calendar.MINUTE);


            // Example: stored 10 and now 13 give 3, so the ad may show; now 11 gives 1, so it does
            // not. Stored 59 and now 0 give 59, so it passes.
            if(Math.abs(adveriable-minute) > 1) {

                    // The new minute is saved only when an ad is actually shown, so taps made
                    // while no ad is loaded do not reset the wait.
                    if(mInterstitialAd.isLoaded()){

                    SharedPreferences memrysaveclikd = context.getSharedPreferences("pref", 0);
                    SharedPreferences.Editor editorclikd = memrysaveclikd.edit();
                    editorclikd.putString("advar", Integer.toString(minute));
                    // commit writes synchronously, so the next tap reads the updated minute.
                    editorclikd.commit();

                    mInterstitialAd.show();

                }
            }
            }
            // Navigation runs whether or not the ad was shown; the category comes from the item's
            // getName.
            Fragment fragment = new GridFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", iitemList.getName());
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction =
                    context.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();
        }
    }

    /**
     * Loads the next interstitial and shapes the request by the stored consent state.
     */
    private void requestNewInterstitial() {

        SharedPreferences memorylocd = context.getSharedPreferences("pref", 0);
        Integer premiumuser = memorylocd.getInt("premiumuser", 0);

        // Premium users get no ad request at all.
        if(premiumuser==0) {

            Integer termsaccept = memorylocd.getInt("termsaccept", 0);

            // Any termsaccept value other than 2 sends a default request.
            if(termsaccept!=2) {

                AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
            }
            else {

                Bundle extras = new Bundle();
                // The "npa" extra set to "1" asks AdMob to serve non-personalized ads.
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mInterstitialAd.loadAd(adRequest);


            }
        }

            }





}
