/*
 * Stand-in for the Facebook SDK's AccessToken (sign-in service). There is no current token unless a
 * test's own call set one with setCurrentAccessToken; the running AccessTokenTrackers hear of it.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        // Trackers hear of every call here, even one with an unchanged token; the Facebook SDK
        // tells them only of a change.
        AccessTokenTracker.changed(old, accessToken);
    }
}
