/*
 * Wraps the Facebook SDK login flow and reports results to the one FacebookListener given at
 * construction. The constructor initialises the SDK and registers a callback on the shared
 * LoginManager, so a successful login started by handleFacebookLogin reaches the listener's
 * onSuccess, while cancel and error are ignored. The host activity must forward onActivityResult
 * for that callback to fire. resume and pause start and stop a token tracker that relays every
 * token change to the listener.
 */
package org.zalvario.games.backgammon.web.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

public class FacebookLoginHelper {

    private CallbackManager mFacebookCallbackManager;
    private FacebookListener mListener;
    private AccessTokenTracker mAccessTokenTracker;
    private LoginManager mLoginManager;

    public FacebookLoginHelper(Context context, FacebookListener listener) {
        mListener = listener;
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        mAccessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                mListener.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
            }
        };
        mLoginManager = LoginManager.getInstance();

        mFacebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mListener.onSuccess(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                });
    }

    public void handleFacebookLogin(Activity activity) {
        // A cached token is reported at once, so no login screen is shown and the tracker is not
        // started on this path.
        if (AccessToken.getCurrentAccessToken() != null) {
            mListener.onSuccess(AccessToken.getCurrentAccessToken());
        } else {
            // Tracking starts before login so the token change caused by the login also reaches
            // onCurrentAccessTokenChanged, besides onSuccess.
            mAccessTokenTracker.startTracking();
            mLoginManager.logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding the callback registered in the constructor never receives the
        // login result.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void resume() {
        if (!mAccessTokenTracker.isTracking()) {
            mAccessTokenTracker.startTracking();
        }
    }

    public void pause() {
        if (mAccessTokenTracker.isTracking()) {
            mAccessTokenTracker.stopTracking();
        }
    }

    public interface FacebookListener {
        void onSuccess(AccessToken loginResult);

        void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
    }
}
