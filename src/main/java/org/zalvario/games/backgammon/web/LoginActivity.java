/*
 * Login screen with three routes: email and password, Google, and Facebook. Each route builds a
 * LoginObserver, stores it in mLoginCallBack, hands it to SessionService and shows a
 * non-cancelable wait dialog under the tag shared with BaseWebActivity. The stored observer is the
 * shared state across the lifecycle: onPause disposes it and drops the dialog, onResume shows the
 * dialog again if a live observer exists, and onComplete clears it. A successful login opens
 * WebActivity; server errors are parsed as ErrorResponse, where code 3 leads to a blocking update
 * prompt. Boolean extras on the launching intent pick an alert that is shown once per intent.
 */
package org.zalvario.games.backgammon.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import apai.mobi.woodui.dialog.WuiAlertDialog;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.rest.model.ErrorResponse;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.dialogs.WaitProgressDialog;
import org.zalvario.games.backgammon.utils.FormValidator;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.callback.LoginCallback;
import org.zalvario.games.backgammon.web.service.SessionService;
import org.zalvario.games.backgammon.web.signin.FacebookLoginHelper;
import org.zalvario.games.backgammon.web.signin.GoogleSignInHelper;

import timber.log.Timber;

public class LoginActivity extends BaseWebActivity {

	/**
	 * Keys under which saveEmailAndPass stores the last email and password, read back by
	 * loadEmailAndPass at startup.
	 */
	public static final String PREF_EMAIL_KEY = "email_key";
	public static final String PREF_PASS_KEY = "pass_key";
	/**
	 * Request codes that onActivityResult uses to tell the registration result (0) from the Google
	 * sign-in result (2).
	 */
	public static final int RESULT_REGISTRATION = 0;
	/**
	 * Boolean extras set by whoever starts this screen; checkIntentForErrors chooses the alert
	 * text from them.
	 */
	public static final String INTENT_FLAG_SESSION_TIME_OUT = "session timeout";
	public static final String INTENT_FLAG_SAME_USER_LOGIN = "same user login";
	public static final int RESULT_GOOGLE_SIGN_IN_2 = 2;

	private FacebookLoginHelper mFacebookHelper;
	EditText mEmailEdit;
	EditText mPasswordEdit;
	FormValidator mValidator;
	/**
	 * Keeps the reason alert to at most once per delivered intent; onNewIntent resets it.
	 */
	boolean mErrorMessageShown;
	/**
	 * The login in flight: non-null and not disposed means a request is still pending.
	 */
	private LoginObserver mLoginCallBack;
	private GoogleSignInHelper googleSignInHelper;


	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.d("onCreate "+getIntent());
		setContentView(R.layout.web_login_activity);
		overridePendingTransition(R.anim.web_profile_enter, R.anim.none);

		mEmailEdit = findViewById(R.id.web_login_email_value);
		mPasswordEdit = findViewById(R.id.web_login_pass_value);
		findViewById(R.id.web_login_sign_in).setOnClickListener(v ->
				doLoginEmail());
		// Must run after both edit fields are found above, since it writes into them.
		loadEmailAndPass();
		mErrorMessageShown = false;
		findViewById(R.id.web_login_sign_up).setOnClickListener(v -> {
			Intent intent = new Intent(this, RegistrationActivity.class);
			startActivityForResult(intent, RESULT_REGISTRATION);
		});
		googleSignInHelper = new GoogleSignInHelper(this);
		findViewById(R.id.web_login_google_sign_in).setOnClickListener(v ->
				googleSignInHelper.signInWithGoogle2(LoginActivity.this, RESULT_GOOGLE_SIGN_IN_2));

		mFacebookHelper = new FacebookLoginHelper(this, new FacebookLoginHelper.FacebookListener() {
			@Override
			public void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken) {
				Timber.d("onCurrentAccessTokenChanged old:{} new :{}", oldToken, newToken);
			}

			@Override
			public void onSuccess(AccessToken accessToken) {
				Timber.d("onSuccess :{} ", accessToken);
				doLoginFacebook(accessToken.getToken());
			}

		});
		findViewById(R.id.web_login_facebook_sign_in).setOnClickListener(v ->
				mFacebookHelper.handleFacebookLogin(LoginActivity.this));
		mValidator = new FormValidator();
		findViewById(R.id.start_activity_back).setOnClickListener(v -> finish());
		checkIntentForErrors(getIntent());

		Utils.hideSystemBarsModern(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Timber.d("onResume");
		mFacebookHelper.resume();
		// onActivityResult runs before onResume, so a Google or registration login started there
		// finds isFronted false and shows no dialog; this shows it once the screen is visible.
		if ((mLoginCallBack != null) && (!mLoginCallBack.isDisposed())) {
			WaitProgressDialog dialog = WaitProgressDialog.newInstance(getResources().
					getString(R.string.dlgconnect), null);
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "WaitProgressDialog");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Disposing stops the observer's callbacks while paused; the request is not restarted on
		// resume.
		if ((mLoginCallBack != null) && (!mLoginCallBack.isDisposed()))
			mLoginCallBack.dispose();
		mFacebookHelper.pause();
		cancelWaitDialog();
		Timber.d("onPause");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so later getIntent calls see the newest intent.
		setIntent(intent);
		// Each return of this screen carries its own reason.
		mErrorMessageShown = false;
		checkIntentForErrors(intent);
	}

	private void checkIntentForErrors(Intent intent) {
		if (mErrorMessageShown)
			return;
		int messageId = 0;
		if (intent.getBooleanExtra(INTENT_FLAG_SAME_USER_LOGIN, false)) {
			messageId = R.string.web_login_same_user_login_alert;
		}
		// Checked second, so when both extras are true the session-timeout text wins.
		if (intent.getBooleanExtra(INTENT_FLAG_SESSION_TIME_OUT, false)) {
			messageId = R.string.web_login_session_timeout_alert;
		}
		// 0 means neither extra was set and nothing is shown.
		if (messageId != 0) {
			new WuiAlertDialog.Builder()
					.setTitle(getString(R.string.errortitle))
					.setMessage(getString(messageId))
					.create(this)
					.show();
			mErrorMessageShown = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case RESULT_REGISTRATION: {
				if (resultCode == RESULT_OK) {
					// The registration screen returns the new credentials under these keys, and
					// login starts at once with them.
					String emailStr = data.getStringExtra("result email");
					String passStr = data.getStringExtra("result password");
					mEmailEdit.setText(emailStr);
					mPasswordEdit.setText(passStr);
					doLoginEmail();

				}
				break;
			}
			case RESULT_GOOGLE_SIGN_IN_2:{
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				if (task.isSuccessful()) {
					GoogleSignInHelper.GoogleToken token = new GoogleSignInHelper.GoogleToken(task.getResult());
					doLoginGoogle(token.getToken());
				}else{
					// The status may be null; showGoogleSignInError shows the network toast only
					// for a non-null, unsuccessful status.
					Status status = data != null ? data.getParcelableExtra("googleSignInStatus") : null;
					showGoogleSignInError(status);
				}
				break;
			}
		}
		// Forwarded for every request code so the Facebook helper can pick out its own results.
		mFacebookHelper.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showGoogleSignInError(Status status){
		if((status != null) && (!status.isSuccess())) {
			status.getStatusCode();
			showCenteredToast(R.string.networkerror);
		}
	}

	private void doLoginFacebook(String token) {
		mLoginCallBack = new LoginObserver(token);
		SessionService.get().requestLoginFacebook(mLoginCallBack);

		// Off screen the dialog is skipped here and shown later by onResume while the observer is
		// live.
		if (isFronted) {
			WaitProgressDialog dialog = WaitProgressDialog.newInstance(getResources().
					getString(R.string.dlgconnect), null);
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "WaitProgressDialog");
		}
	}

	private void doLoginGoogle(String token) {
		mLoginCallBack = new LoginObserver(token);
		SessionService.get().requestLoginGoogle(mLoginCallBack);
		Timber.d("doLoginGoogle isFronted:"+isFronted);
		if (isFronted) {
			WaitProgressDialog dialog = WaitProgressDialog.newInstance(getResources().
					getString(R.string.dlgconnect), null);
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "WaitProgressDialog");
		}
	}

	private void doLoginEmail() {
		String emailStr = mEmailEdit.getText().toString().trim();
		String pasStr = mPasswordEdit.getText().toString().trim();
		// Only the email format is checked; an empty password still goes to the server.
		if (!mValidator.emailValidate(emailStr)) {
			Toast.makeText(this, R.string.reg_wrong_email_form, Toast.LENGTH_LONG).show();
			return;
		}
		mLoginCallBack = new LoginObserver(emailStr, pasStr);
		SessionService.get().requestLoginEmail(mLoginCallBack);
		// Credentials are saved as soon as the request is sent, before its outcome is known.
		saveEmailAndPass(emailStr, pasStr);

		if (isFronted) {
			WaitProgressDialog dialog = WaitProgressDialog.newInstance(getResources().
					getString(R.string.dlgconnect), null);
			dialog.setCancelable(false);
			dialog.show(getSupportFragmentManager(), "WaitProgressDialog");
		}
	}

		private void saveEmailAndPass(String email, String pass) {
			SharedPreferences sharedPref = PreferenceUtils.get().getSharedPreferences();
			SharedPreferences.Editor edit = sharedPref.edit();
			edit.putString(PREF_EMAIL_KEY, email);
			edit.putString(PREF_PASS_KEY, pass);
			edit.apply();
		}

		private void loadEmailAndPass() {
			SharedPreferences sharedPref = PreferenceUtils.get().getSharedPreferences();
			String email = sharedPref.getString(PREF_EMAIL_KEY, null);
			String pass = sharedPref.getString(PREF_PASS_KEY, null);
			// Both values must be non-empty; otherwise the fields are left untouched.
			if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pass)) {
				mEmailEdit.setText(email);
				mPasswordEdit.setText(pass);
			}
		}

	/**
	 * The dialog can't be cancelled, so its positive button, which opens the store page, is the
	 * only way out; skipped entirely when not in the foreground.
	 */
	private void wrongVersion(){
		if(!isFronted)
			return;
		WuiAlertDialog dialog=new WuiAlertDialog.Builder()
				.setText(getString(R.string.errortitle),
						getString(R.string.wrongvers))
				.setPositiveButton(dialog1 -> startMarket()).create(this);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void startMarket(){
		// Catching Throwable also covers a device with no app to handle the market link; the
		// failure is only logged.
		try {
			Uri uri = Uri.parse("market://details?id=org.zalvario.games.backgammon");
			startActivity(new Intent(Intent.ACTION_VIEW).setData(uri));
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Exit animation pairs with the enter animation set in onCreate.
		overridePendingTransition(R.anim.none, R.anim.web_profile_exit);
	}

	/**
	 * Inner class, so every callback can reach this activity's dialog, toasts and mLoginCallBack.
	 */
	public class LoginObserver extends LoginCallback {

		@Override
		public void onComplete() {
			super.onComplete();
			cancelWaitDialog();
			Timber.d("Login complete");
			// Clearing the field stops onResume from showing the wait dialog again.
			mLoginCallBack = null;
		}

		@Override
		public void onNext(UserProfile value) {
			super.onNext(value);
			Timber.d("Login successed");
			cancelWaitDialog();
			// This screen is not finished, so returning from WebActivity comes back here.
			Intent intent = new Intent(LoginActivity.this, WebActivity.class);
			startActivity(intent);
		}

		LoginObserver(String email, String pass) {
			// Email logins pass a null token to LoginCallback.
			super(null, email, pass);
		}

		LoginObserver(String token) {
			super(token);
		}

		@Override
		public void onConnectionFailed() {
			Timber.e("onConnectionFailed in loginactivity");
			Toast.makeText(LoginActivity.this, R.string.networkerror,
				Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCustomError(int code, ResponseBody body) {
			super.onCustomError(code, body);
			Gson gson = new Gson();
			try {
				// The body is read as ErrorResponse JSON; code 3 means this client version is
				// rejected, and any other code shows the server's description. A null body or bad
				// JSON ends in the catch, which shows the exception message instead.
				ErrorResponse resp = gson.fromJson(body.string(), ErrorResponse.class);
				switch (resp.code) {
					case 3:
						wrongVersion();
						break;
					case 4:
						showCenteredToast(resp.description);
						break;
					default: {
						showCenteredToast(resp.description);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showCenteredToast("Ошибка :"+e.getMessage());
			}
		}

		@Override
		public void onUnAuthorized() {
			// Wrong credentials give one generic login-error toast.
			showCenteredToast(R.string.alertloginerror);
		}

		@Override
		public void onBadRequestError(ResponseBody body){
			Gson gson = new Gson();
			try {
				// Same mapping as onCustomError, but a parse failure here is only logged and the
				// user sees nothing.
				ErrorResponse resp = gson.fromJson(body.string(), ErrorResponse.class);
				switch (resp.code) {
					case 3:
						wrongVersion();
						break;
					default: {
						showCenteredToast(resp.description);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
