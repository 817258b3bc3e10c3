/* Stand-in for Google Mobile Ads' banner AdView (ad service, not rebuilt): no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Only failures reach the listener; a real banner also reports loads and opens.
     */
    public void loadAd(AdRequest request) {
        AdRequest.failLater("banner", request, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }
}
