/*
 * Stand-in for the SponsorPay Android SDK's currency server answer (the ad service is not
 * rebuilt): the stand-in only ever answers that no server was reached.
 */
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerAbstractResponse {

    public String getErrorType() {
        return "NO_SERVER";
    }

    public String getErrorCode() {
        return "";
    }

    public String getErrorMessage() {
        return "No currency server";
    }
}
