/*
 * Stand-in for Google Play services' GoogleSignIn (a sign-in service, not served as a package). No
 * Google account is signed in: the sign-in screen's result is "cancelled" unless a test's own call
 * set an account with setSignedInAccount (the stand-in's hook); then the result carries that account.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static GoogleSignInAccount signedIn;

    public static void setSignedInAccount(GoogleSignInAccount account) {
        signedIn = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent is ignored; Play services reads the account or the error from it.
        return new Task<>(signedIn);
    }
}
