/*
 * Stand-in for the InMobi Android SDK 3.x ad request (the ad service is not rebuilt).
 */
package com.inmobi.androidsdk;

public class IMAdRequest {

    public enum ErrorCode {
        NO_FILL
    }

    public void setTestMode(boolean testMode) {
    }
}
