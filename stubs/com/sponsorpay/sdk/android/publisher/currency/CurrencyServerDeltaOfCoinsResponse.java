/*
 * Stand-in for the SponsorPay Android SDK's coin delta answer (the ad service is not rebuilt).
 */
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {

    public double getDeltaOfCoins() {
        return 0;
    }
}
