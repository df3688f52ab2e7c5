/*
 * Drives StartActivity and the screens it opens under Robolectric. Covers the terms check at
 * launch, the buttons, the play menu, the sound toggle, the rules page and the language switch.
 * The terms flag must be stored before the activity is set up, because the activity decides during
 * setup whether to send the user to TermsAgreeActivity. Started screens are read back from the
 * shadow's queue of started intents, one per click.
 */
package org.zalvario.games.backgammon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.WAndroid_rulesActivity;
import org.zalvario.games.backgammon.achiev.BotAchieveActivity;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.BotActivity;
import org.zalvario.games.backgammon.ui.activities.SettingsActivity;
import org.zalvario.games.backgammon.ui.activities.StartActivity;
import org.zalvario.games.backgammon.ui.activities.StatisticsActivity;
import org.zalvario.games.backgammon.ui.activities.TermsAgreeActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartActivityTest {

    /**
     * The stored flag decides whether the first thing started is the terms screen.
     */
    private StartActivity start(boolean termsAgreed) {
        PreferenceUtils.get().setTermsAgreed(termsAgreed);
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    private Class<?> nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees the screen
        // started since the last call, or null when none was.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void startsToTheStartScreenWithItsButtons() {
        StartActivity activity = start(true);
        int[] buttons = {R.id.start_activity_button_play, R.id.start_activity_rules, R.id.start_activity_setting,
                R.id.start_activity_stats, R.id.start_activity_achievs, R.id.start_activity_sound, R.id.start_activity_lang};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // With terms agreed, nothing else is started at launch.
        assertNull(nextStarted(activity));
        // the blocking rule is new until it is changed
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_activity_new_setting).getVisibility());

        // The play button opens a dialog with four ways to play; choosing the bot must start
        // BotActivity.
        activity.findViewById(R.id.start_activity_button_play).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.wui_play_activity_bot, R.id.wui_play_activity_2_players,
                R.id.wui_play_activity_bt, R.id.wui_play_activity_internet}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        menu.findViewById(R.id.wui_play_activity_bot).performClick();
        assertEquals(BotActivity.class, nextStarted(activity));
        int[] screens = {R.id.start_activity_setting, R.id.start_activity_stats, R.id.start_activity_achievs};
        Class<?>[] opened = {SettingsActivity.class, StatisticsActivity.class, BotAchieveActivity.class};
        // Clicks and expected screens pair up by index: settings, statistics, then achievements.
        for (int i = 0; i < screens.length; i++) {
            activity.findViewById(screens[i]).performClick();
            assertEquals(opened[i], nextStarted(activity));
        }
    }

    @Test
    public void termsAreAskedUntilAgreed() {
        StartActivity activity = start(false);
        // Without agreement, the start screen launches the terms screen at once.
        assertEquals(TermsAgreeActivity.class, nextStarted(activity));

        TermsAgreeActivity terms = Robolectric.buildActivity(TermsAgreeActivity.class).setup().get();
        // The exit button here means agreeing: the result is OK, the flag is stored, and a later
        // launch goes straight to the start screen.
        terms.findViewById(R.id.idExitButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(PreferenceUtils.get().isTermsAgreed());
        assertNull(nextStarted(start(true)));
    }

    @Test
    public void backingOutOfTheTermsClosesTheApp() {
        ActivityController<TermsAgreeActivity> terms = Robolectric.buildActivity(TermsAgreeActivity.class).setup();
        // Backing out cancels without storing agreement. When the start screen receives that
        // cancel for its terms request, it finishes itself.
        terms.get().onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(terms.get()).getResultCode());
        assertFalse(PreferenceUtils.get().isTermsAgreed());

        StartActivity activity = start(false);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void soundToggleIsStored() {
        StartActivity activity = start(true);
        ImageView sound = activity.findViewById(R.id.start_activity_sound);
        // The test assumes sound starts on: the first click turns it off and swaps the icon, and
        // the second turns it back on.
        sound.performClick();
        assertFalse(PreferenceUtils.get().isSound());
        assertEquals(R.drawable.wui_button_sound_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        sound.performClick();
        assertTrue(PreferenceUtils.get().isSound());
    }

    @Test
    public void rulesButtonShowsTheRulesPage() {
        StartActivity activity = start(true);
        activity.findViewById(R.id.start_activity_rules).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WAndroid_rulesActivity.class, shadowOf(rules).getIntentClass());
        // The rules page is built from the same intent the button sent, and its WebView must load
        // HTML containing "Bearing off".
        WAndroid_rulesActivity page = Robolectric.buildActivity(WAndroid_rulesActivity.class, rules).setup().get();
        WebView view = page.findViewById(R.id.webView1);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Bearing off"));
    }

    /** Picks a language on the start screen and returns the play button's text after the screen recreates. */
    private String pickLanguage(ActivityController<StartActivity> controller, int button) {
        // The screen is read through controller.get() after the switch, because a recreated screen
        // can be a new activity object.
        controller.get().findViewById(R.id.start_activity_lang).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) controller.get().findViewById(R.id.start_activity_button_play)).getText().toString();
    }

    @Test
    public void englishRussianAndEnglishAgainAreShownAfterTheLanguageIsSwitched() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class);
        // Terms are stored after build but before setup, which is where the activity checks them.
        PreferenceUtils.get().setTermsAgreed(true);
        controller.setup();
        // Choosing English first fixes the starting language whatever the default, so each later
        // switch is a real change: Play, then the Russian text, then Play again.
        assertEquals("Play", pickLanguage(controller, R.id.lang_english));
        assertEquals("Играть", pickLanguage(controller, R.id.lang_russian));
        assertEquals("Play", pickLanguage(controller, R.id.lang_english));
    }
}
