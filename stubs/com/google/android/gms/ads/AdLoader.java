/* Stand-in for Google Mobile Ads' AdLoader for native ads (ad service, not rebuilt): no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final AdListener mListener;

    private AdLoader(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.failLater("native", request, mListener);
    }

    public static class Builder {

        private AdListener mListener;

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is ignored here and never called; the real builder calls it when a native
         * ad loads.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mListener);
        }
    }
}
