/*
 * Tests the two-player hot-seat game with GameScreen. Opened from the play menu, white and black
 * each play a full turn by dragging. A bundle restored at black's last checker shows the winner's
 * text on the game-over layer. removeDices is checked directly on a controller to see which die a
 * bear-off uses up.
 */
package org.zalvario.games.backgammon.controles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.ui.activities.HotsitActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class HotsitGameTest {

    @Test
    public void thePlayMenuOpensATwoPlayerGameWhereWhiteAndBlackMoveInTurn() {
        GameScreen screen = new GameScreen(GameScreen.fromPlayMenu(HotsitActivity.class, R.id.wui_play_activity_2_players));
        GameController controller = screen.controller();
        for (int turn = 0; turn < 2; turn++) {
            // isAnyMoveAvailable is part of the wait, so a roll that has no legal move is never
            // taken as a turn to play.
            screen.until(() -> controller.state == GameController.GAME_STATE_GAME && controller.availableForDrag
                    && controller.isAnyMoveAvailable(), 30000);
            int color = controller.getCurrentColor();
            while (controller.availableForDrag && controller.getCurrentColor() == color) {
                int from = screen.movableCell();
                int to = controller.getAllCellsAvailableFrom(from).iterator().next();
                // abs lets the same check work for both colors, since black's counts are negative.
                int before = Math.abs(controller.desc[from]);
                screen.drag(screen.checkerXY(from), screen.pointXY(to));
                assertEquals(before - 1, Math.abs(controller.desc[from]));
            }
            // Once the dice are used, the turn passes to 1 - color, the other side.
            assertEquals(1 - color, controller.getCurrentColor());
        }
    }

    @Test
    public void aFinishedGameShowsTheWinnersText() {
        // black bears off its last checker
        int[] desc = new int[28];
        // Black has 1 on cell 0 and 14 already off at cell 27; white has 14 on cell 23 and 1 off
        // at cell 26.
        desc[0] = -1;
        desc[27] = 14;
        desc[23] = 14;
        desc[26] = 1;
        Bundle state = new Bundle();
        // The bundle is filled from a fresh controller's saved keys, then the board, its copy, the
        // state and the side to move are overwritten.
        new HotsitController(RuntimeEnvironment.getApplication().getResources()).saveState(state);
        state.putIntArray("desc", desc);
        state.putIntArray("backup desc", desc.clone());
        state.putInt("state", GameController.GAME_STATE_GAME);
        state.putInt("current active", GameController.BLACK);
        HotsitActivity activity = Robolectric.buildActivity(HotsitActivity.class).setup(state).get();
        GameScreen screen = new GameScreen(activity);
        screen.untilPlayerMoves(GameController.BLACK);
        screen.tap(screen.checkerXY(0));
        screen.tap(screen.pointXY(27));
        // gameOverTexts stays empty until the game-over layer is on the stage.
        screen.until(() -> !screen.gameOverTexts().isEmpty(), 5000);
        assertTrue(screen.gameOverTexts().contains(activity.getString(R.string.game_over_black)));
    }

    @Test
    public void bearingOffWithAHigherDieUsesUpThatDie() {
        HotsitController controller = new HotsitController(RuntimeEnvironment.getApplication().getResources());
        controller.dices = new int[]{6, 1, 0, 0};
        // 3 is not one of the dice; only the 6 covers it, so the 6 is set to 0 and the 1 is kept.
        controller.removeDices(3);
        assertArrayEquals(new int[]{0, 1, 0, 0}, controller.dices);
        controller.dices = new int[]{5, 6, 0, 0};
        // Both 5 and 6 cover 4, and the 5 is used up while the 6 is kept.
        controller.removeDices(4);
        assertArrayEquals(new int[]{0, 6, 0, 0}, controller.dices);
    }
}
