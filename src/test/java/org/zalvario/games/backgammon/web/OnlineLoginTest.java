/*
 * Drives the login screens through Robolectric against one server for the whole class, started
 * before the first test and stopped after the last, so users added by one test stay for the others
 * and each test uses its own user. Registration and password login are followed from the screens
 * down to the server's answers. Google sign-in goes through a result handed back to the login
 * screen. The last test ends the hub's session twice, once by a second login from another client
 * and once on the server, and checks that the login screen comes back with the matching alert.
 * Every wait goes through OnlineSupport, which runs the main looper while the server answers on
 * its own threads.
 */
package org.zalvario.games.backgammon.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalvario.games.backgammon.web.OnlineSupport.texts;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitFor;
import static org.zalvario.games.backgammon.web.OnlineSupport.waitForStart;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import gameserver.GameServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.StartActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Login, registration, Google sign-in and the hub's session ends, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLoginTest {
    /**
     * Shared by all tests of the class; set once in startServer and also used by post as the
     * address of the second client.
     */
    private static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OnlineSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        OnlineSupport.stopServer(server);
    }

    @Test
    public void registrationChecksTheFormThenLoginOpensTheHub() {
        // the start screen's play menu opens the login screen
        PreferenceUtils.get().setTermsAgreed(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_activity_button_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wui_play_activity_internet).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue of started activities,
        // so later reads of the queue no longer see it.
        Intent online = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), online.getComponent().getClassName());

        // The login screen is built from the very intent the play menu sent, so it runs with
        // whatever extras that intent carries.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, online).setup().get();
        login.findViewById(R.id.web_login_sign_up).performClick();
        // Sign-up is started for a result, and this same intent is passed to receiveResult below
        // so that Robolectric can match the reply to the request.
        Intent signUp = shadowOf(login).getNextStartedActivityForResult().intent;
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, signUp).setup().get();

        // Each refused set differs from the accepted set below in a single field (login, email,
        // password or repeat), so each toast pins one check; the first, for example, has a
        // three-letter login and every other field valid. The toast is read right after the click
        // with no waiting, so each refusal must be shown within the click, and the form stays open
        // for the next try.
        assertRefused(form, "ann", "ann@mail.io", "secret1", "secret1", R.string.loginalert);
        assertRefused(form, "anna", "ann@mail", "secret1", "secret1", R.string.reg_wrong_email_form);
        assertRefused(form, "anna", "ann@mail.io", "secretly", "secretly", R.string.reg_weak_pass_error);
        assertRefused(form, "anna", "ann@mail.io", "secret1", "secret2", R.string.reg_pass_not_equals_error);

        fill(form, "anna", "ann@mail.io", "secret1", "secret1");
        // Finishing is awaited, not read at once: unlike the refusals above, acceptance is not
        // settled within the click.
        waitFor(form::isFinishing);
        ShadowActivity shadowForm = shadowOf(form);
        assertEquals(Activity.RESULT_OK, shadowForm.getResultCode());
        // Robolectric does not pass a finished activity's result on by itself; receiveResult hands
        // the form's code and intent to the login screen, which then starts the hub awaited next.
        shadowOf(login).receiveResult(signUp, shadowForm.getResultCode(), shadowForm.getResultIntent());

        Intent hub = waitForStart(login, WebActivity.class);
        // the hub's rating page lists the server's players, a call made with the new session
        WebActivity web = Robolectric.buildActivity(WebActivity.class, hub).setup().get();
        StickyListHeadersListView top = web.findViewById(R.id.web_rating_top_players_list);
        waitFor(() -> top.getAdapter().getCount() > 0);
        // A hub whose call is refused finishes itself, as reloadUntilLeft expects in the last
        // test, so a hub still running after the list filled shows the new session was accepted.
        assertFalse(web.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The user goes straight into the server, so only the typed password decides the answer.
        server.addUser("boris", "boris@mail.io", "right42", 1000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.web_login_email_value)).setText("boris@mail.io");
        ((EditText) login.findViewById(R.id.web_login_pass_value)).setText("wrong42");
        login.findViewById(R.id.web_login_sign_in).performClick();

        String refused = login.getString(R.string.alertloginerror);
        // Awaited rather than read at once, since the toast follows the server's refusal; reading
        // it right after the click would find no toast yet.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Checked after the toast, so the answer has been handled by then; started drains every
        // intent the login screen queued and looks for the hub among them.
        assertFalse(started(login, WebActivity.class));
    }

    @Test
    public void googleSignInLogsInWithItsToken() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // no account: the sign-in screen comes back cancelled, without data
        login.findViewById(R.id.web_login_google_sign_in).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled result with null data, as a sign-in screen gives when no account is chosen.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // No answer from the server is expected on a cancel, so one idle of the main looper runs
        // whatever the result posted, instead of a wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started(login, WebActivity.class));

        // The account is set through a static call and would outlive this test, so the finally
        // clears it even when waitForStart times out and throws.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("gina@mail.io", "google-token-1"));
        try {
            login.findViewById(R.id.web_login_google_sign_in).performClick();
            signIn = shadowOf(login).getNextStartedActivityForResult().intent;
            // RESULT_OK with an empty intent: it carries nothing, so whatever the login screen
            // uses to log in comes from outside this intent.
            shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            // Only the start of the hub is checked; the returned intent is not used.
            waitForStart(login, WebActivity.class);
        } finally {
            GoogleSignIn.setSignedInAccount(null);
        }
    }

    @Test
    public void eachEndedSessionBringsBackTheLoginScreenWithItsAlert() throws Exception {
        server.addUser("vera", "vera@mail.io", "vera123", 1000);
        // The controller is kept, not just the activity, so that newIntent can deliver the hub's
        // intent to this same login screen, and both rounds below log in from it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();

        // the same user logs in on another device: the hub's next call gets 409
        ActivityController<WebActivity> web = loginToHubWithTopList(login.get(), "vera@mail.io", "vera123");
        // Sent with no cookie, this login opens a second session for the same user on the server,
        // beside the one the hub holds.
        post("login", "j_username=vera@mail.io&j_password=vera123");
        assertAlert(login, reloadUntilLeft(web), LoginActivity.INTENT_FLAG_SAME_USER_LOGIN,
                R.string.web_login_same_user_login_alert);

        // logged in again from the same login screen, the session ends on the server: 401
        web = loginToHubWithTopList(login.get(), "vera@mail.io", "vera123");
        // Ends the session the second login made, so the hub's next call is refused.
        server.expireSessions();
        assertAlert(login, reloadUntilLeft(web), LoginActivity.INTENT_FLAG_SESSION_TIME_OUT,
                R.string.web_login_session_timeout_alert);
    }

    /** The hub's intent brings back the login screen under it, which tells why. */
    private static void assertAlert(ActivityController<LoginActivity> login, Intent back, String reason, int message) {
        // The reason is an extra set to true on the hub's intent, keyed by the constant for that
        // case.
        assertTrue(back.getBooleanExtra(reason, false));
        // newIntent delivers the intent to the existing login screen instead of creating a new
        // one, and the alert is expected from that delivery.
        login.newIntent(back);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The message is searched among all texts of the dialog's window, so the alert's layout,
        // title and buttons do not matter.
        assertTrue(texts(alert.getWindow().getDecorView()).contains(alert.getContext().getString(message)));
        // Dismissed so that the alert is not left open over the second login made from the same
        // screen.
        alert.dismiss();
    }

    private static ActivityController<WebActivity> loginToHubWithTopList(LoginActivity login, String email, String password) {
        // The filled top list shows that the hub's first call went through, so the break made
        // afterwards is what ends the session.
        ActivityController<WebActivity> web = OnlineSupport.loginToHub(login, email, password);
        StickyListHeadersListView top = web.get().findViewById(R.id.web_rating_top_players_list);
        waitFor(() -> top.getAdapter().getCount() > 0);
        return web;
    }

    /** Pauses and resumes the hub, whose pages then call the server again; it leaves for the login screen. */
    private static Intent reloadUntilLeft(ActivityController<WebActivity> web) {
        // The refusal comes back from a server thread, so the login screen's start is awaited; the
        // hub must also be finishing so that it does not stay under the login screen.
        web.pause().resume();
        Intent back = waitForStart(web.get(), LoginActivity.class);
        assertTrue(web.get().isFinishing());
        return back;
    }

    private static void assertRefused(RegistrationActivity form, String login, String email, String pass,
                                      String rePass, int message) {
        fill(form, login, email, pass, rePass);
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    /**
     * Sets all four fields before the click, so each attempt overwrites what the previous one
     * typed.
     */
    private static void fill(RegistrationActivity form, String login, String email, String pass, String rePass) {
        ((EditText) form.findViewById(R.id.web_signup_login_value)).setText(login);
        ((EditText) form.findViewById(R.id.web_signup_email_value)).setText(email);
        ((EditText) form.findViewById(R.id.web_signup_pass_value)).setText(pass);
        ((EditText) form.findViewById(R.id.web_signup_re_pass_value)).setText(rePass);
        form.findViewById(R.id.web_signup_sign_up).performClick();
    }

    private static boolean started(Activity from, Class<?> target) {
        // Drains the queue: every intent before the match, and all of them when none matches, are
        // gone afterwards.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(target.getName())) return true;
        }
        return false;
    }

    /** A second client of the server, as another device would be. */
    private static void post(String path, String form) throws Exception {
        // No cookie is sent, so the server sees a new client; only the 200 status is checked and
        // the body is never read.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
