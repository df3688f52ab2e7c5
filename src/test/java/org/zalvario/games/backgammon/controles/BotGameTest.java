package org.zalvario.games.backgammon.controles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.zalvario.games.backgammon.ui.activities.BotActivity;
import org.zalvario.games.backgammon.utils.DescUtils;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BotGameTest {

    @Test
    public void botActivityOpensWithLiveBoard() {
        BotActivity activity = Robolectric.buildActivity(BotActivity.class).setup().get();
        GameScreen screen = new GameScreen(activity);
        screen.until(() -> screen.stage() != null, 5000);
        Bundle state = new Bundle();
        screen.controller().saveState(state);
        assertArrayEquals(DescUtils.START_DESC, state.getIntArray("desc"));

        // the opening dice reach the controller only from the frames that draw them
        screen.untilPlayerMoves(GameController.WHITE);
        int cell = screen.movableCell();
        screen.tap(screen.checkerXY(cell));
        assertEquals(cell, screen.controller().selectedCell);
        assertNotNull(screen.controller().currentAvailable);
    }
}
