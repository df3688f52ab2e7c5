/*
 * Stand-in for the InMobi Android SDK 3.x interstitial (the ad service is not rebuilt): it shows
 * nothing and tells its listener that no ad came.
 */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMAdInterstitial {

    public IMAdInterstitial(Activity activity, String appId) {
    }

    public void setImAdInterstitialListener(final IMAdInterstitialListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdRequestFailed(IMAdInterstitial.this, IMAdRequest.ErrorCode.NO_FILL);
            }
        });
    }
}
