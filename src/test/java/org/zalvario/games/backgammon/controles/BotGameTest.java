/*
 * Robolectric tests that drive the bot game screen through GameScreen, which pumps frames with
 * until and sends touches to the game view, then check GameController's board array desc, its
 * state and the win and loss counts in BotStatisticManager. Each test builds a BotActivity in one
 * of three ways: from the start screen's play menu, fresh, or from a Bundle made by lastTurn so
 * that play begins one move before the end. isLegalBlackTurn checks the bot's move by replaying
 * every turn Rules offers on reversed boards.
 */
package org.zalvario.games.backgammon.controles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.BotAchieveActivity;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.engine.Rules;
import org.zalvario.games.backgammon.graphics.AchieveActor;
import org.zalvario.games.backgammon.graphics.AchieveLayer;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.BotActivity;
import org.zalvario.games.backgammon.ui.activities.SettingsActivity;
import org.zalvario.games.backgammon.ui.activities.StatisticsActivity;
import org.zalvario.games.backgammon.utils.DescUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BotGameTest {

    @Test
    public void thePlayMenuOpensTheBotGameWithALiveBoard() {
        BotActivity activity = GameScreen.fromPlayMenu(BotActivity.class, R.id.wui_play_activity_bot);
        GameScreen screen = new GameScreen(activity);
        // stage() goes through the fragment's adapter, so frames run until the game stage exists
        // before the board or any touch is checked.
        screen.until(() -> screen.stage() != null, 5000);
        assertArrayEquals(DescUtils.START_DESC, screen.desc());

        // the opening dice reach the controller only from the frames that draw them
        screen.untilPlayerMoves(GameController.WHITE);
        // Tapping the top checker of a cell with a legal move has to select that cell and give the
        // controller its set of reachable cells.
        int cell = screen.movableCell();
        screen.tap(screen.checkerXY(cell));
        assertEquals(cell, screen.controller().selectedCell);
        assertNotNull(screen.controller().currentAvailable);

        // the slide menu's statistics, achievements and settings open their screens
        int[] buttons = {R.id.slide_menu_button_statistic, R.id.slide_menu_button_achieves, R.id.slide_menu_button_settings};
        Class<?>[] screens = {StatisticsActivity.class, BotAchieveActivity.class, SettingsActivity.class};
        // buttons and screens are parallel arrays, so index i pairs a button with the activity it
        // must start; getNextStartedActivity takes the intent off the queue, so each pass sees
        // only the intent from its own click.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void playerRollsAndMovesByTapAndDragThenTheBotAnswersLegally() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes the dice-button setting before the activity is built, so the dice are
        // thrown only when the button is tapped.
        PreferenceUtils.get().getSharedPreferences().edit()
                .putBoolean(context.getString(R.string.settings_dice_button_key), true).commit();
        GameScreen screen = new GameScreen(Robolectric.buildActivity(BotActivity.class).setup().get());
        GameController controller = screen.controller();
        // the player rolls with the dice button, in the opening throw and in the game
        screen.until(() -> {
            if (controller.state == GameController.GAME_STATE_GAME && controller.availableForDrag) return true;
            float[] button = screen.stage() == null ? null : screen.diceButtonXY();
            if (button != null && controller.getCurrentColor() == GameController.WHITE) screen.tap(button);
            return false;
        }, 30000);

        int from = screen.movableCell();
        // Any reachable destination will do; the first one the iterator gives is used.
        int to = controller.getAllCellsAvailableFrom(from).iterator().next();
        int[] before = screen.desc();
        screen.tap(screen.checkerXY(from));
        screen.tap(screen.pointXY(to));
        // After a move by tap and tap, either white can drag again with a die left, or the turn
        // has passed to the bot.
        screen.until(() -> controller.availableForDrag || controller.getCurrentColor() != GameController.WHITE, 5000);
        // White's checkers count positive in desc, so a move away from a cell lowers its count by
        // exactly one.
        assertEquals(before[from] - 1, controller.desc[from]);

        // The remaining dice are used by dragging, one move per pass, until white's turn ends.
        while (controller.availableForDrag && controller.getCurrentColor() == GameController.WHITE) {
            from = screen.movableCell();
            to = controller.getAllCellsAvailableFrom(from).iterator().next();
            before = screen.desc();
            screen.drag(screen.checkerXY(from), screen.pointXY(to));
            assertEquals(before[from] - 1, controller.desc[from]);
        }

        // the bot's turn: its board before and after is one of the legal turns for its dice
        screen.until(() -> controller.getCurrentColor() == GameController.BLACK, 5000);
        // the bot rolls as its turn starts and moves once the dice stop
        int[] botBefore = screen.desc();
        // The clone keeps the dice as they are now, so later writes to the controller's array
        // cannot change what the check uses.
        int[] botDice = controller.backupDices.clone();
        screen.until(() -> controller.getCurrentColor() == GameController.WHITE, 30000);
        assertTrue(isLegalBlackTurn(botBefore, screen.desc(), botDice));
    }

    @Test
    public void undoPutsTheTurnBackAndNewGameResetsTheBoard() {
        BotActivity activity = Robolectric.buildActivity(BotActivity.class).setup().get();
        GameScreen screen = new GameScreen(activity);
        GameController controller = screen.controller();
        screen.untilPlayerMoves(GameController.WHITE);
        // The board is recorded only once white has dice and legal moves, so it is the state that
        // undo must restore.
        int[] turnStart = screen.desc();
        int from = screen.movableCell();
        screen.drag(screen.checkerXY(from), screen.pointXY(controller.getAllCellsAvailableFrom(from).iterator().next()));
        assertFalse(Arrays.equals(turnStart, controller.desc));

        // During a turn, back undoes the moves instead of closing the screen: the board returns to
        // turnStart and dragging is allowed again.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertArrayEquals(turnStart, controller.desc);
        assertTrue(controller.availableForDrag);

        // A confirmed new game in the middle of play resets the board, returns to the opening
        // throw and records the abandoned game as one loss.
        activity.findViewById(R.id.slide_menu_button_new_game).performClick();
        screen.confirm();
        assertArrayEquals(DescUtils.START_DESC, controller.desc);
        assertEquals(GameController.GAME_STATE_DISPUTE, controller.state);
        assertEquals(1, new BotStatisticManager().getLoses());
    }

    @Test
    public void aFinishedGameIsStoredOnce() {
        // white (the player) bears off its last checker: a win
        int[] desc = new int[28];
        // Each side has 15 checkers: white has 1 on cell 23 and 14 off on cell 26, and black has
        // 14 on cell 0 and 1 off on cell 27, so moving 23 to 26 ends the game.
        desc[23] = 1;
        desc[26] = 14;
        desc[0] = -14;
        desc[27] = 1;
        BotActivity activity = Robolectric.buildActivity(BotActivity.class).setup(lastTurn(desc, GameController.WHITE)).get();
        GameScreen screen = new GameScreen(activity);
        screen.untilPlayerMoves(GameController.WHITE);
        screen.tap(screen.checkerXY(23));
        screen.tap(screen.pointXY(26));
        screen.until(() -> screen.controller().isGameOverState(), 5000);
        // Exiting after a finished game must leave the single win as it is and add no loss.
        activity.findViewById(R.id.slide_menu_button_exit).performClick();
        screen.confirm();
        assertTrue(activity.isFinishing());
        assertEquals(1, new BotStatisticManager().getWins());
        assertEquals(0, new BotStatisticManager().getLoses());

        // the bot bears off its last checker: a loss; a new game after the end adds nothing
        desc = new int[28];
        // The sides are swapped: black has 1 left on cell 0, and lastTurn gives black the roll, so
        // the bot ends the game without any touch.
        desc[0] = -1;
        desc[27] = 14;
        desc[23] = 14;
        desc[26] = 1;
        activity = Robolectric.buildActivity(BotActivity.class).setup(lastTurn(desc, GameController.BLACK)).get();
        GameScreen second = new GameScreen(activity);
        second.until(() -> second.controller().isGameOverState(), 30000);
        activity.findViewById(R.id.slide_menu_button_new_game).performClick();
        second.confirm();
        // The loss was recorded when the game ended, and the new game started after that leaves
        // both counts at one.
        assertEquals(1, new BotStatisticManager().getWins());
        assertEquals(1, new BotStatisticManager().getLoses());
    }

    @Test
    public void theAchievementPopupsOfAWonGameReleaseTheirIconsOnANewGame() throws Exception {
        int[] desc = new int[28];
        desc[23] = 1;
        desc[26] = 14;
        // All 15 black checkers stay on cell 0 and none are off.
        desc[0] = -15;
        BotActivity activity = Robolectric.buildActivity(BotActivity.class).setup(lastTurn(desc, GameController.WHITE)).get();
        GameScreen screen = new GameScreen(activity);
        screen.untilPlayerMoves(GameController.WHITE);
        screen.tap(screen.checkerXY(23));
        screen.tap(screen.pointXY(26));
        String newGame = activity.getString(R.string.game_over_main_new_game);
        screen.until(() -> screen.gameOverTexts().contains(newGame), 10000);
        List<Texture> icons = new ArrayList<>();
        // The popup icons sit in a private sprite, so the test reads them by reflection from every
        // child of every AchieveLayer on the stage.
        Field icon = AchieveActor.class.getDeclaredField("mIconSprite");
        icon.setAccessible(true);
        for (Actor layer : screen.stage().getActors()) {
            if (!(layer instanceof AchieveLayer)) continue;
            for (Actor popup : ((AchieveLayer) layer).getChildren()) {
                icons.add(((Sprite) icon.get(popup)).getTexture());
            }
        }
        // A non-empty list keeps the later release check from passing on no popups at all.
        assertFalse(icons.isEmpty());
        Actor restart = screen.gameOverButtons().get(newGame);
        Vector2 xy = restart.localToStageCoordinates(new Vector2(restart.getWidth() / 2, restart.getHeight() / 2));
        // Stage coordinates grow upward and the view's touch coordinates grow downward, so y is
        // flipped against DescUtils.height.
        screen.tap(new float[]{xy.x, DescUtils.height - xy.y});
        screen.until(() -> screen.controller().state == GameController.GAME_STATE_DISPUTE, 5000);
        for (Texture texture : icons) {
            // Each icon texture must report a handle of 0 once the new game has begun.
            assertEquals(0, texture.getTextureObjectHandle());
        }
    }

    /** A saved game on the given board, in play, with the given side to roll. */
    private static Bundle lastTurn(int[] desc, int color) {
        // A fresh BotController's saved state supplies every other key; only the board, the board
        // undo returns to, the in-play state and the side to roll are replaced.
        Bundle state = new Bundle();
        new BotController(RuntimeEnvironment.getApplication().getResources()).saveState(state);
        state.putIntArray("desc", desc);
        state.putIntArray("backup desc", desc.clone());
        state.putInt("state", GameController.GAME_STATE_GAME);
        state.putInt("current active", color);
        return state;
    }

    /** Whether after is before with one of the turns Rules allows black for the dice. */
    private static boolean isLegalBlackTurn(int[] before, int[] after, int[] dice) {
        // Both boards are reversed so that black's move can be checked in the orientation Rules
        // works in.
        int[] from = DescUtils.reverseDesc(before);
        int[] to = DescUtils.reverseDesc(after);
        int[] turns = Rules.getAllMovesAvailable(from, dice);
        // With no legal turn, the bot must leave the board unchanged.
        if (turns == null || turns.length == 0) return Arrays.equals(from, to);
        // turns is flat, 8 ints per turn, that is up to four from-to pairs; for example
        // 24,21,21,16,0,0,0,0 is two moves, and the 0,0 pair ends the turn early.
        for (int i = 0; i + 8 <= turns.length; i += 8) {
            int[] board = from.clone();
            for (int k = i; k < i + 8 && !(turns[k] == 0 && turns[k + 1] == 0); k += 2) {
                board[turns[k]]--;
                // A destination of 26 bears the checker off, so only the source cell changes.
                if (turns[k + 1] == 26) continue;
                // A lone opposing checker (-1) is hit: the point becomes one own checker, and the
                // hit one is counted on cell 25.
                if (board[turns[k + 1]] == -1) {
                    board[turns[k + 1]] = 1;
                    board[25]++;
                } else {
                    board[turns[k + 1]]++;
                }
            }
            if (Arrays.equals(board, to)) return true;
        }
        return false;
    }
}
