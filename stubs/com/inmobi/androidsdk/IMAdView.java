/*
 * Stand-in for the InMobi Android SDK 3.x banner view (the ad service is not rebuilt): it shows
 * nothing and tells its listener that no ad came.
 */
package com.inmobi.androidsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class IMAdView extends View {

    public IMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIMAdRequest(IMAdRequest request) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setIMAdListener(final IMAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
            }
        });
    }
}
