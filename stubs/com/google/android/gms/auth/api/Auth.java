/* Stand-in for Google Play services' Auth (sign-in service): GoogleSignInApi reads the sign-in result. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // Only SUCCESS or SIGN_IN_CANCELLED can come back here; Play services keeps the
            // failure's own status code.
            return new GoogleSignInResult(task.getResult(),
                    new Status(task.isSuccessful() ? Status.SUCCESS : Status.SIGN_IN_CANCELLED));
        }
    }
}
