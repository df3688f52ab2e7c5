/*
 * Builds a Google sign-in client that asks for an ID token for the app's configured client ID and
 * for the user's email, launches its sign-in screen, and turns the returned intent into a
 * GoogleToken. The caller starts signInWithGoogle2 with its own request code and passes the
 * matching result intent to handleSignInResult, which returns null when sign-in did not succeed.
 */
package org.zalvario.games.backgammon.web.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.zalvario.games.backgammon.R;

import timber.log.Timber;

public class GoogleSignInHelper implements GoogleApiClient.OnConnectionFailedListener {

    private GoogleSignInClient mSignInClient;

    public GoogleSignInHelper(FragmentActivity activity) {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.google_client_id))
                .requestEmail()
                .build();
        mSignInClient = GoogleSignIn.getClient(activity, googleSignInOptions);
    }

    /**
     * The intent must be the result of the screen launched by signInWithGoogle2; the status is
     * logged before the success check, so failures are visible in the log.
     */
    public GoogleToken handleSignInResult(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        Timber.d("handleSignInResult:" + result.getStatus());
        if (result.isSuccess()) {
            return new GoogleToken(result.getSignInAccount());
        }
        return null;
    }

    public void signInWithGoogle2(Activity activity, int requestCode) {
        activity.startActivityForResult(mSignInClient.getSignInIntent(), requestCode);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Copies the email and ID token out of the account once, in the constructor, so later reads do
     * not touch the account.
     */
    public static class GoogleToken {
        private String token;
        private String email;

        public GoogleToken(GoogleSignInAccount googleSignInAccount) {
            this.email = googleSignInAccount.getEmail();
            this.token = googleSignInAccount.getIdToken();
        }

        public String getEmail() {
            return email;
        }

        public String getToken() {
            return token;
        }
    }

}
