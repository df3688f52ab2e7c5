/*
 * Stand-in for the SponsorPay Android SDK's offer wall screen (the ad service is not rebuilt): it
 * has no offer and closes at once, cancelled.
 */
package com.sponsorpay.sdk.android.publisher;

import android.app.Activity;
import android.os.Bundle;

public class OfferWallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
