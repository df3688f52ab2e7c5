/*
 * Drives SettingsActivity under Robolectric on an 800 by 480 landscape screen. Each test opens a
 * tab by clicking its category view, taps rows through the preference ListView and answers the
 * dialog that opens. It then checks what PreferenceUtils, FishkaSettings, BackgroundManager and
 * DescUtils read back. JUnit builds a new instance per test, so every test gets a freshly set up
 * activity from the field initializers. The helpers idle the main looper after each click because
 * fragment changes and item clicks are delivered through it.
 */
package org.zalvario.games.backgammon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.BackgroundManager;
import org.zalvario.games.backgammon.settings.FishkaSettings;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.settings.TypefaceManager;
import org.zalvario.games.backgammon.ui.activities.SettingsActivity;
import org.zalvario.games.backgammon.ui.activities.StartActivity;
import org.zalvario.games.backgammon.utils.DescUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    private final SettingsActivity activity = controller.get();

    /**
     * The categories view holds one clickable child per tab, so index picks the tab. The keys
     * checked below show 0 as general, 1 as graphics, 2 as sound and 3 as chat.
     */
    private PreferenceFragment openTab(int index) {
        ((ViewGroup) activity.findViewById(R.id.wood_ui_preference_categories)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown tab is found under the "SettingFragment" tag, so the activity must keep using
        // that tag when it swaps tabs.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("SettingFragment");
    }

    /** Clicks a row the way a tap on the list does. */
    private Preference click(PreferenceFragment tab, int keyRes) {
        Preference p = tab.findPreference(activity.getString(keyRes));
        ListView list = tab.getView().findViewById(android.R.id.list);
        // The preference's order is used as its list position, so this works only while rows keep
        // that order with nothing placed before them.
        list.performItemClick(null, p.getOrder(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return p;
    }

    @Test
    public void eachTabOpensWithItsRows() {
        int[][] keys = {{R.string.settings_level_ai_key, R.string.settings_player_color_key, R.string.setting_player_position_key,
                R.string.settings_blocking_key, R.string.settings_version_key},
                {R.string.settings_fishkas_key, R.string.settings_background_key, R.string.settings_available_border_key},
                {R.string.settings_sound_key},
                {R.string.settings_chat_background_key, R.string.settings_chat_typeface_key, R.string.settings_font_size_key}};
        // Row counts per tab; the keys list only the rows that must be present, not all of them.
        int[] counts = {8, 5, 1, 7};
        for (int i = 0; i < 4; i++) {
            PreferenceFragment tab = openTab(i);
            assertEquals(counts[i], tab.getPreferenceScreen().getPreferenceCount());
            for (int key : keys[i]) {
                assertTrue(tab.findPreference(activity.getString(key)) != null);
            }
        }
        // the chat font row opens its chooser of the app's fonts
        click(openTab(3), R.string.settings_chat_typeface_key);
        ViewGroup fonts = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The chooser shows one entry per typeface name the TypefaceManager reports.
        assertEquals(TypefaceManager.get().getTypefaceNames().size(), fonts.getChildCount());
    }

    @Test
    public void changedLevelColourAndCheckersAreWhatTheGameReads() {
        PreferenceFragment general = openTab(0);
        ListView list = general.getView().findViewById(android.R.id.list);
        // The level spinner lives in the first row of the general list; picking index 1 must store
        // Hard.
        Spinner level = list.getChildAt(0).findViewById(R.id.wood_ui_preference_spinner);
        level.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PreferenceUtils.LevelAI.Hard, PreferenceUtils.get().getLevelAI());

        click(general, R.string.settings_player_color_key);
        ViewGroup colours = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The second colour swatch must store player colour 1.
        colours.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceUtils.get().getPlayerColor());

        click(general, R.string.setting_player_position_key);
        // Item 1 of the position list must put the player's home at the top.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.get().isPlayerHomeBottom());

        PreferenceFragment graphics = openTab(1);
        click(graphics, R.string.settings_fishkas_key);
        ViewGroup grid = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The fifth checker set is stored at once, both as FishkaSettings' current value and under
        // the fishkas key, with no looper idle needed.
        grid.getChildAt(4).performClick();
        assertEquals(4, FishkaSettings.getCurrent());
        SharedPreferences prefs = PreferenceUtils.get().getSharedPreferences();
        assertEquals(4, prefs.getInt(activity.getString(R.string.settings_fishkas_key), 0));
    }

    @Test
    public void blockingRuleIsMarkedNewOnceUntilChanged() {
        String marker = " " + activity.getString(R.string.wui_settings_new);
        PreferenceFragment general = openTab(0);
        Preference blocking = general.findPreference(activity.getString(R.string.settings_blocking_key));
        // Pausing and resuming must not add the marker again: it stays exactly once, at the end of
        // the title.
        controller.pause().resume();
        String title = blocking.getTitle().toString();
        assertTrue(title.endsWith(marker));
        assertEquals(title.indexOf(marker), title.lastIndexOf(marker));

        // Opening the blocking row clears the marker but leaves the rule off, and the start
        // screen's new-setting badge then hides. Terms are agreed first so StartActivity stays on
        // its own screen.
        click(general, R.string.settings_blocking_key);
        assertEquals(activity.getString(R.string.settings_blocking_name), blocking.getTitle().toString());
        assertFalse(PreferenceUtils.get().isBlockingRule());
        PreferenceUtils.get().setTermsAgreed(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.GONE, start.findViewById(R.id.start_activity_new_setting).getVisibility());
    }

    @Test
    public void backgroundChooserStoresItsChoiceAndKeepsTheGameGeometry() {
        // The board geometry is set first, so any recomputation by the chooser would show up as a
        // changed width or height.
        DescUtils.calc(800, 480);
        click(openTab(1), R.string.settings_background_key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup thumbnails = (ViewGroup) shadowOf(dialog).getView();
        // The chooser shows one thumbnail per background name.
        assertEquals(BackgroundManager.BACKGROUND_NAMES.length, thumbnails.getChildCount());
        thumbnails.getChildAt(1).performClick();
        // Picking the second thumbnail and pressing the positive button must make dark wood the
        // default background.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundManager.DARK_WOOD_BACKGROUND, BackgroundManager.get().getDefaultBackgroundName());
        assertEquals(800, DescUtils.width);
        assertEquals(480, DescUtils.height);
    }
}
