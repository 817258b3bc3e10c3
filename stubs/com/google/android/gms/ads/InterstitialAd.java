/* Stand-in for Google Mobile Ads' InterstitialAd (ad service, not rebuilt): never loaded, never shown. */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater("interstitial", request, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /**
     * Always false here; the real class returns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
