/* Stand-in for Google Mobile Ads' AdRequest (ad service, not rebuilt): records only the network extras. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> mExtras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        mExtras = extras;
    }


    /** How the request is logged by the stand-in ad views: non-personalised when an adapter asks npa=1. */
    String describe() {
        for (Bundle extras : mExtras.values()) {
            if ("1".equals(extras.getString("npa"))) {
                return "non-personalised";
            }
        }
        return "personalised";
    }

    /**
     * Every request ends in no-fill on the main thread and onAdLoaded never runs; the real SDK can
     * serve an ad.
     */
    static void failLater(final String what, AdRequest request, final AdListener listener) {
        android.util.Log.d("Ads", what + " ad request (" + request.describe() + "): no ad served");
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> mExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            mExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
