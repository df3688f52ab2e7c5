/*
 * Stand-in for the InMobi Android SDK 3.x banner listener (the ad service is not rebuilt).
 */
package com.inmobi.androidsdk;

public interface IMAdListener {

    void onShowAdScreen(IMAdView adView);

    void onDismissAdScreen(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onAdRequestCompleted(IMAdView adView);
}
