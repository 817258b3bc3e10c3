/* Stand-in for Google Mobile Ads' NativeAd (ad service, not rebuilt). */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
