/*
 * Renders a grid of image cards, one per ItemObjectFav, loading each photo with Glide and
 * labelling it with the upper-cased getId text. A card click hides MainActivity's search view, may
 * show an interstitial ad, then opens SitemapGridFragment with the item's getName as the
 * "category" argument. Ad behaviour is driven by the "pref" shared preferences: "advar" holds the
 * minute of the last shown ad as text, while "premiumuser" and "termsaccept" decide whether and
 * how requestNewInterstitial loads one. The constructor requests the first ad and the close
 * listener requests the next, so a new load starts after every shown ad.
 */
package com.melvonex.ricerecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;
import java.util.List;

public class RecyclerViewAdapterSitegrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Typed as Object, but every element is cast to ItemObjectFav on bind and on click.
     */
    private List<Object> itemList; // arraylist of search
    private FragmentActivity context; // context of current window
    ItemObjectFav iitemList; // recipe current item of search
    private static Typeface typeFace = null; // fonts
    /**
     * One interstitial per adapter, reused for every click; isLoaded guards each show.
     */
    InterstitialAd mInterstitialAd; // intertitial ads

    public RecyclerViewAdapterSitegrid(FragmentActivity context, List<Object> itemList) {
        this.itemList = itemList; // initialize list of search
        this.context = context;

        // Static field, so the latest constructor call sets the font for all instances.
        typeFace = ResourcesCompat.getFont(context, R.font.roboto_medium);

        // initialize ads
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.full_ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again after close keeps an ad available for the next eligible click;
                // without it only one ad could ever be shown.
                requestNewInterstitial();
            }
        });
        // For a premium user requestNewInterstitial loads nothing, so isLoaded stays false and
        // clicks never show an ad.
        requestNewInterstitial();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, null);
        RecyclerViewHoldersHome rcv = new RecyclerViewHoldersHome(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        RecyclerViewHoldersHome holder = (RecyclerViewHoldersHome) holders;

        iitemList = (ItemObjectFav) itemList.get(position); // current item of the list

        // getting image file from the url
        Glide.with(context).load(iitemList.getPhoto()).crossFade().centerCrop()
                .placeholder(R.drawable.loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.gphoto);

        // toUpperCase without arguments uses the device's default locale.
        holder.gname.setText(iitemList.getId().toUpperCase());

        holder.gname.setTypeface(typeFace);
        holder.gname.setTextColor(Color.parseColor("#FFFFFF"));


        // The position captured at bind time picks the item that the click opens.
        holder.listcard.setOnClickListener(new OnItemClickListener(position));

        // The textallrecipe view is hidden on every card of this grid.
        holder.textallrecipe.setVisibility(View.GONE);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {

            // The cast means this adapter only works inside MainActivity.
            MainActivity activity = (MainActivity) context;

            activity.search.setVisibility(View.GONE);

            // advar for ads
            String advar = context.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("advar", "");
            // The stored text is a minute of the hour, written below with Integer.toString.
            Integer adveriable = Integer.parseInt(advar);

            // no ads when advar is -1
            if (adveriable != -1) {
                int minute2;
                Calendar calendar = Calendar.getInstance();
                minute2 = calendar.get(Calendar.MINUTE);
                // Minute-of-hour difference: stored 10 and now 12 gives 2, so an ad may show; now
                // 11 gives 1 and none does. Across the hour, stored 59 and now 0 gives 59, which
                // also allows one.
                if (Math.abs(adveriable - minute2) > 1) {
                    // The minute is updated only when an ad is actually shown, so a click with no
                    // loaded ad keeps the old value and the next click checks again.
                    if (mInterstitialAd.isLoaded()) {

                        // change ads time
                        SharedPreferences.Editor editor = context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                        editor.putString("advar", Integer.toString(minute2));
                        // commit writes synchronously, so the new minute is saved before the ad
                        // appears.
                        editor.commit();
                        mInterstitialAd.show();
                    }
                }
            }

            // Re-read from the click's position because the last bind may have left another card's
            // item in this shared field.
            iitemList = (ItemObjectFav) itemList.get(mPosition);

            Fragment fragment = new SitemapGridFragment();
            Bundle bundle = new Bundle();
            bundle.putString("category", iitemList.getName()); // category name
            fragment.setArguments(bundle);

            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            // Tag and back-stack name "gridpage" let Back return to this grid.
            transaction.replace(R.id.frame_container, fragment, "gridpage").addToBackStack("gridpage").commit();

        }
    }

    // fubction request for ads
    private void requestNewInterstitial() {

        // initialize preference
        SharedPreferences prefs = context.getSharedPreferences("pref",
                Context.MODE_PRIVATE);
        // Any value other than 0 skips loading entirely, so no interstitial becomes available.
        Integer premiumuser = prefs.getInt("premiumuser", 0); //0 stands for not premium

        if (premiumuser == 0) { // if user is not premium then run ads

            // get consent form status
            Integer termsaccept = prefs.getInt("termsaccept", 0);
            if (termsaccept != 2) { // regular ads unless consent status is 2
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mInterstitialAd.loadAd(adRequest);

            } else {

                // non-personalised ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                mInterstitialAd.loadAd(adRequest);
            }

        }
    }
}
