/*
 * Stand-in for the SponsorPay Android SDK's advertiser part (the ad service is not rebuilt): the
 * registration goes nowhere.
 */
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public class SponsorPayAdvertiser {

    public static void register(Context context, String appId) {
    }
}
