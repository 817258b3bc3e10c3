/*
 * Builds the settings screen once the host activity exists. It logs an analytics event, adjusts
 * the MainActivity toolbar, styles each option row and attaches a click handler to each row. The
 * private "pref" preferences file is the shared state: "notification" drives both the row label
 * and the messaging topic subscription, "termsaccept" is written by the terms dialog and read when
 * requesting the native ad, and "premiumuser" decides whether an ad is requested at all. The
 * language and open-source rows replace the content of frame_container with a back-stack entry, so
 * Back returns here. onDestroy restores the toolbar title.
 */
package com.melvonex.ricerecipes;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public class SettingsFragment extends Fragment {

    /**
     * View references for the option rows. They are bound in onActivityCreated and are null before
     * it runs.
     */
    TextView clear,moreapps,shareapp,terms,opensource,notification,language;
    View rootView;
    /**
     * Static, so every instance of this fragment shares one font. Each onActivityCreated reloads
     * it before any setTypeface call uses it.
     */
    private static Typeface typeFace = null;
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * Only inflates and keeps rootView. Passing false for attachToRoot leaves adding the view to
     * the fragment manager. The child lookups wait for onActivityCreated, which also needs the
     * activity for fonts and preferences.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the setTypeface calls below; until then typeFace may be null or may
        // hold a font from an earlier instance.
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("settings", "settings");
        mFirebaseAnalytics.logEvent("settings", params);

        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((MainActivity)getActivity()).getSupportActionBar().setTitle("Settings");

        ((MainActivity) getActivity()).search.setVisibility(View.GONE);
        clear=(TextView)rootView.findViewById(R.id.clearimgcache);
        notification=(TextView)rootView.findViewById(R.id.notification);
        language=(TextView)rootView.findViewById(R.id.languages);


        moreapps=(TextView)rootView.findViewById(R.id.moreapps);
        shareapp=(TextView)rootView.findViewById(R.id.shareapp);
        terms=(TextView)rootView.findViewById(R.id.terms);
        opensource=(TextView)rootView.findViewById(R.id.opensource);
        moreapps.setTypeface(typeFace);
        shareapp.setTypeface(typeFace);
        terms.setTypeface(typeFace);
        opensource.setTypeface(typeFace);

        // One row opens a dialog covering both documents, so its label joins the two string
        // resources with " & ".
        terms.setText(getActivity().getString(R.string.privacy)+" & "+getActivity().getString(R.string.terms));

        // The same "pref" file is read again in the click handlers and by ShoppinglistFragment, so
        // its keys must keep their names and meanings across the app.
        SharedPreferences prefs =getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);

        Integer notificationcount=prefs.getInt("notification",0);
        // Only a stored 1 counts as ON; the default 0 and any other value show OFF. This matches
        // the toggle below, which treats every non-1 value as off. The non-breaking spaces pad the
        // label, and Html.fromHtml renders the coloured status word.
        if(notificationcount==1){
        notification.setText(Html.fromHtml(getActivity().getString(R.string.notification)+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#388e3c'>ON</font>"));
        }else{
            notification.setText(Html.fromHtml(getActivity().getString(R.string.notification)+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>OFF</font>"));
        }

        clear.setTypeface(typeFace);
        notification.setTypeface(typeFace);
        language.setTypeface(typeFace);


        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This method must be called from a background thread.
                        Glide.get(getActivity()).clearDiskCache();
                    }
                }).start();

                // The Snackbar appears right away, not when the background clear finishes, because
                // the thread runs on its own.
                Snackbar.make(rootView, getActivity().getString(R.string.image_cache_cleared), Snackbar.LENGTH_LONG).show();
            }
        });

        notification.setOnClickListener(
                 new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {

                         SharedPreferences prefs =getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                         // Reads the stored value again on every click instead of caching it, so
                         // repeated taps always flip the state that was last saved.
                         Integer notificationcount=prefs.getInt("notification",0);
                         if(notificationcount==1){
                             // ON to OFF: leave the messaging topic named after the appname
                             // string, then store 0. commit() writes synchronously before the
                             // label changes.
                             FirebaseMessaging.getInstance().unsubscribeFromTopic(getString(R.string.appname));
                             SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                             editor.putInt("notification", 0);
                             editor.commit();
                             notification.setText(Html.fromHtml(getActivity().getString(R.string.notification)+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='red'>OFF</font>"));

                         }else{
                             // OFF to ON: subscribe to the same topic and store 1, so the next tap
                             // takes the branch above.
                             FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.appname));
                             SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                             editor.putInt("notification", 1);
                             editor.commit();
                             notification.setText(Html.fromHtml(getActivity().getString(R.string.notification)+" &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color='#388e3c'>ON</font>"));

                         }




                     }
                 }

        );

        language.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment f = new Language();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        // The four animations cover forward entry and exit and then the reverse
                        // pair used when the "language" back-stack entry is popped.
                        transaction.replace(R.id.frame_container, f, "language").addToBackStack("language").commit();
                    }
                }

        );



        moreapps.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent iintent = new Intent(Intent.ACTION_VIEW);
                        // Tries the store app's market: scheme first. MyStartActivity returns
                        // false when no app can handle it, and then the same console id is retried
                        // as an https web page.
                        iintent.setData(Uri.parse(("market://search?q=pub:"+getString(R.string.console))));
                        if(!MyStartActivity(iintent)) {
                            iintent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+getString(R.string.console)));
                            // If neither the store app nor a browser can open the link, nothing
                            // happens.
                            if(!MyStartActivity(iintent)) {

                                // do something here if it isn't possible to show Google Play or a browser
                            }
                        }
                    }
                }

        );

        shareapp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        // The body is the caption string plus a store details link built from the
                        // packagename resource. The chooser lets the user pick the sending app.
                        String shareBody = getActivity().getString(R.string.share_app_caption)+" https://play.google.com/store/apps/details?id="+getString(R.string.packagename);
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, getActivity().getString(R.string.share_via)));
                    }
                }

        );

        terms.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final Dialog nutdialog1 = new Dialog(getActivity());
                        nutdialog1.setCancelable(true);
                        // A transparent window background lets the dialog layout's own background
                        // and shape show through.
                        nutdialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // Must be called before setContentView, because window features cannot be
                        // requested once content has been added.
                        nutdialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        nutdialog1.setContentView(R.layout.dialogbox_policy_and_terms);
                        nutdialog1.show();


                        // These lookups work after setContentView; they use the dialog's view
                        // tree, not rootView.
                        TextView textbox1 = (TextView)nutdialog1.findViewById(R.id.textbox1);
                        textbox1.setTypeface(typeFace, Typeface.BOLD);
                        textbox1.setText(getString(R.string.consent_heading));

                        TextView textbox2 = (TextView)nutdialog1.findViewById(R.id.textbox2);
                        textbox2.setTypeface(typeFace);
                        textbox2.setText(getString(R.string.consent_dialog));

                        final Button dialogb1 = (Button)nutdialog1.findViewById(R.id.dialogb1);
                        final TextView dialogb2 = (TextView) nutdialog1.findViewById(R.id.dialogb2);
                        final TextView dialogb3 = (TextView) nutdialog1.findViewById(R.id.dialogb3);
                        final Button dialogb4 = (Button)nutdialog1.findViewById(R.id.dialogb4);
                        dialogb4.setText(getString(R.string.disagree));
                        dialogb1.setText(getString(R.string.agree));
                        dialogb2.setText(getString(R.string.terms));
                        dialogb3.setText(getString(R.string.privacy));


                        // The "terms" text opens its web page in whatever app handles the URL. Any
                        // exception from starting it is caught, so the dialog stays open.
                        dialogb2.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes-site.example/terms.php"));
                                    startActivity(browserIntent);
                                } catch (Exception e) {

                                }

                            }
                        });

                        // Same as the terms link, but for the privacy page.
                        dialogb3.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://recipes-site.example/privacy.php"));
                                    startActivity(browserIntent);
                                } catch (Exception e) {

                                }

                            }
                        });

                        // Agree always stores termsaccept = 1. The native ad request below then
                        // uses the default, non-extras request the next time this screen is built.
                        dialogb1.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {


                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                editor.putInt("termsaccept", 1);
                                editor.commit();
                                nutdialog1.dismiss();
                            }
                        });

                        dialogb4.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {



                                SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                // A missing region fails the check. In that case termsaccept keeps
                                // whatever value it already had, and the dialog just closes.
                                String region = prefs.getString("region", "");
                                // Declining is only recorded for EU users
                                if(region.equals("EU")){
                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
                                    // A stored 2 is the only value that makes the ad code in this
                                    // app send the non-personalized extra.
                                    editor.putInt("termsaccept", 2);
                                    editor.commit();
                                }


                                nutdialog1.dismiss();
                            }
                        });
                    }
                }

        );


        opensource.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        Fragment f = new OpenSourceLicenses();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        // Same transaction pattern as the language row, using the tag and
                        // back-stack name "privacy" for the licenses screen.
                        transaction.replace(R.id.frame_container, f, "privacy").addToBackStack("privacy").commit();


                    }
                }

        );

        //in app purchase
        Integer premiumuser=prefs.getInt("premiumuser",0);

        final UnifiedNativeAdView nativeadView2 = (UnifiedNativeAdView) rootView.findViewById(R.id.nativecontentad2);
        // INVISIBLE rather than GONE, so the ad keeps its layout space while it stays hidden until
        // an ad arrives. Premium users make no request, so for them the view is never shown.
        nativeadView2.setVisibility(View.INVISIBLE);

        if(premiumuser==0) {

            AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getActivity().getString(R.string.native_ad_unit_content));

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                    // The view is made visible before it is populated, so the assets are filled on
                    // a view that is already shown.
                    nativeadView2.setVisibility(View.VISIBLE);
                    populateContentAdView2(ad, nativeadView2);

                }

            });

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {


                }
            }).build();

            Integer termsaccept=prefs.getInt("termsaccept",0);
            // termsaccept 0 or 1 sends a default request. Only 2, the recorded decline, sends the
            // "npa" extra through the AdMob adapter.
            if (termsaccept!=2){
                adLoader.loadAd(new AdRequest.Builder().build());
            }else{
                // Consent declined: request non-personalized ads
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adLoader.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());

            }

        }


        //end in app purchase
    }

    /**
     * Registers the headline, image and call-to-action views on the ad view before setNativeAd.
     * Registering them first lets the SDK link those views to the ad. Only the first image is
     * used, and only when the list is not empty; for example, an ad with three images shows
     * images.get(0).
     */
    private void populateContentAdView2(UnifiedNativeAd nativeContentAd,
                                        UnifiedNativeAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline2));

        adView.setImageView(adView.findViewById(R.id.contentad_image2));

        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action2));

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());

        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        // Some aren't guaranteed, however, and should be checked.
        List<NativeAd.Image> images = nativeContentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }


    /**
     * Returns true when the intent started an activity and false only on
     * ActivityNotFoundException. Any other exception still propagates to the caller.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    }


    /**
     * Puts back the app's default toolbar title that onActivityCreated replaced with "Settings",
     * before calling the superclass.
     */
    @Override
    public void onDestroy() {

        ((MainActivity)getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));

        super.onDestroy();
    }
}
