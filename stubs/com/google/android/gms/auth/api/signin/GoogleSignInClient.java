/* Stand-in for Google Play services' GoogleSignInClient (sign-in service): the intent of the sign-in screen. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        // A bare action intent, carrying none of the sign-in options the Play services client puts
        // in it.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
