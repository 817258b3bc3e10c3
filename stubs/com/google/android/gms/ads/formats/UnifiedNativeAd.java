/* Stand-in for Google Mobile Ads' UnifiedNativeAd (ad service, not rebuilt): none is ever served. */
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    public abstract String getHeadline();

    public abstract String getCallToAction();

    public abstract List<NativeAd.Image> getImages();
}
