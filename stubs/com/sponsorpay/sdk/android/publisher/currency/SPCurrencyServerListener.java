/*
 * Stand-in for the SponsorPay Android SDK's currency server listener (the ad service is not
 * rebuilt).
 */
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {

    void onSPCurrencyServerError(CurrencyServerAbstractResponse response);

    void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response);
}
