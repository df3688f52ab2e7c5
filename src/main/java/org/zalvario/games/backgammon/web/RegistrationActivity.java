/*
 * Collects a login, an email and a password typed twice, then checks them locally in a fixed
 * order, stopping at the first failure with a centred toast. When every check passes, it shows a
 * wait dialog and sends the registration through SessionService with a RegistrationCallback that
 * carries the three values. On success the callback returns them to the caller as result extras
 * and finishes; each failure path dismisses the dialog and shows a message. onPause disposes a
 * pending callback and closes the dialog.
 */
package org.zalvario.games.backgammon.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.rest.model.ErrorResponse;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.FormValidator;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.callback.CredentialsCallback;
import org.zalvario.games.backgammon.web.service.SessionService;

public class RegistrationActivity extends BaseWebActivity{

    /**
     * Result extra keys set on RESULT_OK.
     */
    public static final String BUNDLE_RES_LOGIN = "result login";
    public static final String BUNDLE_RES_EMAIL = "result email";
    public static final String BUNDLE_RES_PASSWORD = "result password";

    private EditText mLoginEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mRePasswordEditText;


    private RegistrationCallback mRegistrationCallback;
    private FormValidator mValidator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_registration_activity);


        overridePendingTransition(R.anim.web_profile_enter, R.anim.none);


        mValidator = new FormValidator();

        mLoginEditText = (EditText)findViewById(R.id.web_signup_login_value);
        mEmailEditText = (EditText)findViewById(R.id.web_signup_email_value);
        mPasswordEditText = (EditText)findViewById(R.id.web_signup_pass_value);
        mRePasswordEditText = (EditText)findViewById(R.id.web_signup_re_pass_value);

        findViewById(R.id.web_signup_sign_up).setOnClickListener(v -> performRegistration());

        findViewById(R.id.start_activity_back).setOnClickListener(v -> finish());

        Utils.hideSystemBarsModern(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
    }

    /**
     * Length is checked before the validator. For example, "abc" fails with loginalert, while
     * "abcd" goes on to loginValidate.
     */
    boolean checkLogin(String login){
        if(login.length() < 4){
            showCenteredToast(R.string.loginalert);
            return false;
        }

        else if(!mValidator.loginValidate(login)){
            showCenteredToast(R.string.notvalidlogin);
            return false;
        }

        return true;
    }

    /**
     * Order matters because only the first failure is reported. For example, a matching pair of
     * five-character passwords passes the emptiness and equality checks and then fails with
     * small_pass_error.
     */
    public void performRegistration(){

        String login = mLoginEditText.getText().toString().trim();
        if(!checkLogin(login)) {
            return;
        }

        String email = mEmailEditText.getText().toString().trim();
        if(!mValidator.emailValidate(email)){
            showCenteredToast(R.string.reg_wrong_email_form);
            return;
        }

        // Unlike login and email, the password is not trimmed, so spaces count toward its length
        // and the match.
        String pass = mPasswordEditText.getText().toString();
        if(TextUtils.isEmpty(pass)){
            showCenteredToast(R.string.reg_empty_pass_error);
            return;
        }

        if (email.equalsIgnoreCase(pass)) {
            showCenteredToast(R.string.login_equals_pass_error);
            return;
        }

        String rePass = mRePasswordEditText.getText().toString();
        if(!pass.equals(rePass)){
            showCenteredToast(R.string.reg_pass_not_equals_error);
            return;
        }

        if(pass.length() < 6){
            showCenteredToast(R.string.small_pass_error);
            return;
        }

        if (!FormValidator.isPasswordStrong(pass)) {
            showCenteredToast(R.string.reg_weak_pass_error);
            return;
        }

        // The callback is kept in a field so onPause can dispose it.
        mRegistrationCallback = new RegistrationCallback(login, email, pass);
        showWaitDialog(getString(R.string.dlgconnect));
        SessionService.get().requestRegistration(mRegistrationCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Disposing the callback keeps its handlers from running after the activity pauses.
        if (mRegistrationCallback != null && !mRegistrationCallback.isDisposed()) mRegistrationCallback.dispose();

        cancelWaitDialog();
    }

    public class RegistrationCallback extends CredentialsCallback<ResponseBody> {

        RegistrationCallback(String login, String email, String pass) {
            super(login, email, pass);
        }

        @Override
        public void onNext(ResponseBody value) {
            super.onNext(value);

            // Returns the submitted credentials to the caller as result extras.
            Intent result = new Intent();
            result.putExtra(BUNDLE_RES_LOGIN, getUsername());
            result.putExtra(BUNDLE_RES_PASSWORD, getPass());
            result.putExtra(BUNDLE_RES_EMAIL, getEmail());
            setResult(Activity.RESULT_OK, result);

            cancelWaitDialog();
            finish();
            showCenteredToast(R.string.reg_registration_complete);
        }

        @Override
        public void onConnectionFailed() {
            cancelWaitDialog();
            showCenteredToast(R.string.networkerror);
        }

        @Override
        public void onUnAuthorized() {
            cancelWaitDialog();
            showCenteredToast(R.string.reg_user_already_exists);
        }

        /**
         * Only code 403 is examined: its body is parsed as ErrorResponse and its description is
         * shown, and a parse failure shows the exception message instead. Other codes just dismiss
         * the dialog.
         */
        @Override
        public void onCustomError(int code, ResponseBody value) {
            super.onCustomError(code, value);
            cancelWaitDialog();
            if (code == 403) {

                Gson gson = new Gson();
                try {
                    ErrorResponse er = gson.fromJson(value.string(), ErrorResponse.class);
                    if (er.code == 4) {
                        showCenteredToast(er.description);
                    } else {
                        showCenteredToast(er.description);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showCenteredToast("Ошибка :" + e.getMessage());
                }
            }
        }

        /**
         * Shows the same message as onUnAuthorized.
         */
        @Override
        public void onBadRequestError(ResponseBody value) {
            cancelWaitDialog();
            showCenteredToast(R.string.reg_user_already_exists);
        }
    }
}
