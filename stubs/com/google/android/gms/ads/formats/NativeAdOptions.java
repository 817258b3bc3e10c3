/* Stand-in for Google Mobile Ads' NativeAdOptions (ad service, not rebuilt). */
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final int ORIENTATION_PORTRAIT = 1;

    private NativeAdOptions() {
    }

    public static final class Builder {

        public Builder setImageOrientation(int imageOrientation) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
