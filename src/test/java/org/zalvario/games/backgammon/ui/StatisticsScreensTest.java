/*
 * Robolectric tests for the statistics, dice statistics and achievement screens and for TitleView.
 * Each screen test first writes records through BotStatisticManager, PreferenceUtils or
 * BotAchieveManager and then builds the activity, so the views show those records. The tests read
 * the numbers from TextViews by id, and the clear or reset paths are driven through the dialog's
 * OK button. The last two tests draw TitleView with native graphics and build it from code or from
 * attributes without wood.
 */
package org.zalvario.games.backgammon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveActivity;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.achiev.gameCount.Games1000Achieve;
import org.zalvario.games.backgammon.achiev.winCount.FirstWinAchieve;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.DiceStatisticsActivity;
import org.zalvario.games.backgammon.ui.activities.StatisticsActivity;
import org.zalvario.games.backgammon.utils.DescUtils;

import apai.mobi.woodui.view.TitleView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StatisticsScreensTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the open WuiAlertDialog with OK. */
    private static void confirm() {
        // Clicks OK on the most recently shown dialog, which is the one the clear or reset button
        // has just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.wui_alert_dialog_ok).performClick();
    }

    @Test
    public void statisticsShowAWonAndALostGameAndClearEmptiesThem() {
        BotStatisticManager games = new BotStatisticManager();
        // One Mars win and one loss give 2 games, 1 Mars win and 1 loss, while the wins field is
        // expected to stay at 0.
        games.saveWin(DescUtils.WinType.Mars);
        games.saveLose(false);

        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        int[] ids = {R.id.stat_activity_games, R.id.stat_activity_wins_mars, R.id.stat_activity_loses, R.id.stat_activity_wins};
        String[] shown = {"2", "1", "1", "0"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(activity, ids[i]));
        }
        activity.findViewById(R.id.stat_activity_clear).performClick();
        confirm();
        for (int id : ids) {
            assertEquals("0", text(activity, id));
        }
    }

    @Test
    public void diceStatisticsShowEachFaceAndTheTotalAndResetEmptiesThem() {
        // Two throws, 3 and 5, then 6 and 6: face 3 once, face 5 once, face 6 twice, and a total
        // of 4 dice.
        PreferenceUtils.get().saveDices(3, 5);
        PreferenceUtils.get().saveDices(6, 6);

        DiceStatisticsActivity activity = Robolectric.buildActivity(DiceStatisticsActivity.class).setup().get();
        String[] faces = {"0", "0", "1", "0", "1", "2"};
        int[] ids = {R.id.dice_stat_v1, R.id.dice_stat_v2, R.id.dice_stat_v3, R.id.dice_stat_v4, R.id.dice_stat_v5, R.id.dice_stat_v6};
        for (int i = 0; i < 6; i++) {
            assertEquals(faces[i], text(activity, ids[i]));
        }
        assertEquals("4", text(activity, R.id.dice_stat_total));
        // The chart is shown while there is dice data and becomes invisible once the reset leaves
        // none.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wui_dice_stat_chart).getVisibility());

        activity.findViewById(R.id.dice_stat_reset).performClick();
        confirm();
        for (int id : ids) {
            assertEquals("0", text(activity, id));
        }
        assertEquals("0", text(activity, R.id.dice_stat_total));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.wui_dice_stat_chart).getVisibility());
    }

    @Test
    public void achievementsListAllWithTheEarnedOnesMarked() {
        BotStatisticManager games = new BotStatisticManager();
        BotAchieveManager achievements = new BotAchieveManager(RuntimeEnvironment.getApplication().getResources(), games);
        // White has all 15 checkers off on cell 26 and black has all 15 on cell 0, the board of a
        // finished game.
        int[] board = new int[DescUtils.DESC_ARRAY_SIZE];
        board[26] = 15;
        board[0] = -15;
        // a won game, saved and checked as the bot game does it
        games.saveWin(DescUtils.WinType.Standard);
        // The number of achievements onGameOver returns is the earned count that the screen's
        // header and marked rows must match.
        int earned = achievements.onGameOver(0, board, DescUtils.WinType.Standard).size();

        BotAchieveActivity activity = Robolectric.buildActivity(BotAchieveActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.bot_achieves_list);
        ListAdapter rows = list.getAdapter();
        // All 39 achievements are listed, earned or not, and the header shows the earned count out
        // of 39.
        assertEquals(39, rows.getCount());
        assertEquals("(" + earned + "/39)", text(activity, R.id.bot_achieves_stat));
        int marked = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            Achievement a = (Achievement) rows.getItem(i);
            View row = rows.getView(i, null, list);
            boolean enabled = row.findViewById(R.id.achieve_layout).isEnabled();
            // A row is enabled exactly when its date text is not empty.
            assertEquals(enabled, ((TextView) row.findViewById(R.id.achieve_date)).length() > 0);
            marked += enabled ? 1 : 0;
            // A single win must unlock FirstWinAchieve, and it cannot be enough for
            // Games1000Achieve.
            if (a instanceof FirstWinAchieve) assertTrue(enabled);
            if (a instanceof Games1000Achieve) assertFalse(enabled);
        }
        assertEquals(earned, marked);
    }

    private static Bitmap picture(View view) {
        // The bitmap takes the view's laid-out size, so the view must have been laid out with a
        // width and height above zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWinPercentLooksTheSameOnEachRedrawAndRedrawsForANewValue() {
        BotStatisticManager games = new BotStatisticManager();
        games.saveWin(DescUtils.WinType.Standard);
        games.saveWin(DescUtils.WinType.Standard);
        games.saveLose(false);
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        TitleView percent = activity.findViewById(R.id.stat_activity_percent);
        Bitmap first = picture(percent);
        assertTrue(first.sameAs(picture(percent)));

        // a value as wide as the one shown
        shadowOf(percent).clearWasInvalidated();
        // Setting a new text of the same width must still mark the view invalid, so the value is
        // redrawn.
        percent.setText("57.14%");
        assertTrue(shadowOf(percent).wasInvalidated());
    }

    @Test
    public void aTitleMadeInCodeOrWithoutWoodMeasuresAndDraws() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A TitleView built with only a context has to measure under an unspecified size without
        // failing.
        new TitleView(activity).measure(0, 0);

        AttributeSet noWood = Robolectric.buildAttributeSet().addAttribute(R.attr.woodBackground, "false").build();
        TitleView title = new TitleView(activity, noWood);
        title.setText("50.0%");
        title.measure(0, 0);
        title.layout(0, 0, 100, 40);
        picture(title);
        // A null text after layout has to be accepted and measured as well.
        title.setText(null);
        title.measure(0, 0);
    }
}
