/*
 * Stand-in for the SponsorPay Android SDK's publisher part (the ad service is not rebuilt): the
 * currency request tells its listener that no server answered, and the offer wall shows no offer.
 */
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher {

    public static void requestNewCoins(Context context, String userId,
            final SPCurrencyServerListener listener, String transactionId, String securityToken,
            String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSPCurrencyServerError(new CurrencyServerAbstractResponse());
            }
        });
    }

    public static Intent getIntentForOfferWallActivity(Context context, String userId,
            boolean shouldStayOpen, String appId) {
        return new Intent(context, OfferWallActivity.class);
    }
}
