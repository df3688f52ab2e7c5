/*
 * Shares the steps of the online tests: starting and stopping a server and pointing the app at it
 * through a system property, logging in through the login screen, waiting for asynchronous
 * results, and reading the server as another client. Every wait ends in waitFor, which alternates
 * running Robolectric's main looper with real sleeps, so tasks posted from the server's answers
 * run between checks. waitForStart builds on it to catch a started activity, and loginToHub uses
 * both to reach the hub.
 */
package org.zalvario.games.backgammon.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.zalvario.games.backgammon.R;

/** Helpers of the online tests: waiting on the server's answers, the login, a second device. */
final class OnlineSupport {
    private OnlineSupport() {
    }

    /** The stand-in server on a free port, the app pointed at it. */
    static GameServer startServer() throws Exception {
        GameServer server = GameServer.start(0);
        // The property is process-wide, so only one server can be in use at a time: each test
        // class sets it before its first test and clears it through stopServer.
        System.setProperty("backgammon.server.url", server.getUrl());
        return server;
    }

    static void stopServer(GameServer server) {
        System.clearProperty("backgammon.server.url");
        server.stop();
    }

    /** Logs in through the login screen and opens the hub it starts. */
    static ActivityController<WebActivity> loginToHub(String email, String password) {
        // A fresh login screen, fully set up, for tests that need no hold on it afterwards.
        return loginToHub(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
    }

    static ActivityController<WebActivity> loginToHub(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.web_login_email_value)).setText(email);
        ((EditText) login.findViewById(R.id.web_login_pass_value)).setText(password);
        login.findViewById(R.id.web_login_sign_in).performClick();
        // The hub is built from the intent the login screen started and run up to resumed; the
        // controller is returned so that tests can pause and resume it later.
        return Robolectric.buildActivity(WebActivity.class, waitForStart(login, WebActivity.class)).setup();
    }

    static Intent waitForStart(Activity from, Class<?> target) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each pass takes at most one intent and drops any that is not the wanted one, so a
            // queue of several is worked through over several passes.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(target.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /**
     * Runs the main looper, its clock going on as real time does (layout passes, posted retries),
     * until the condition holds; the server answers on its own threads.
     */
    static void waitFor(BooleanSupplier condition) {
        // About 10 s of real time; with a 20 ms sleep each round, that is at most roughly 500
        // rounds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the paused looper's clock 20 ms forward and runs what falls due, so
            // delayed posts fire as they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after the looper has run, so callbacks posted from server threads are in
            // effect; a condition already true returns before the deadline is looked at.
            if (condition.getAsBoolean()) return;
            // Fails only when a check has failed after the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives time to the server's threads, which the looper clock does
                // not move.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Another player's client, logged in with its own session. */
    static final class Device {
        private final GameServer server;
        /**
         * Only the name=value part from the most recent answer that set a cookie; null until the
         * server sends one.
         */
        private String cookie;

        Device(GameServer server, String email, String password) throws Exception {
            this.server = server;
            // The login goes through call, which keeps the session cookie from the answer; email
            // and password go into the form unencoded, so they must not contain & or =.
            call("login", "j_username=" + email + "&j_password=" + password);
        }

        /** GET when form is null, else a form POST; the body of the 200 answer. */
        String call(String path, String form) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
            // Sent once a session is known; the login call itself goes without it.
            if (cookie != null) c.setRequestProperty("Cookie", cookie);
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            // The status is checked before reading, so a refused call fails here with its code
            // instead of with the IOException getInputStream throws on an error status.
            assertEquals(200, c.getResponseCode());
            String set = c.getHeaderField("Set-Cookie");
            // Keeps name=value and drops attributes: for example, SID=x; Path=/ gives SID=x.
            if (set != null) cookie = set.split(";")[0];
            return new String(read(c), StandardCharsets.UTF_8);
        }
    }

    static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            // Reads to the end; the try closes the stream even when reading fails.
            return in.readAllBytes();
        }
    }

    /** The texts of a view tree, one a line. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Any TextView, EditText and Button included, adds its text and a newline; groups are
        // walked depth first in child order.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
