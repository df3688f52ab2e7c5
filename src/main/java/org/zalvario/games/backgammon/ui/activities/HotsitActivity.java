package org.zalvario.games.backgammon.ui.activities;

import android.os.Bundle;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.controles.GameController;
import org.zalvario.games.backgammon.controles.HotsitController;
import org.zalvario.games.backgammon.ui.views.StatusBar;

/**
 * Two players taking turns on one device.
 */
public class HotsitActivity extends AbstractGameActivity {

    HotsitController hotsitController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controller is created before super.onCreate, so getGameController() is non-null
        // during the base class's setup.
        hotsitController = new HotsitController(getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_screen_game_layout);
        statusBar = (StatusBar) findViewById(R.id.status_bar);
        statusBar.setNames(getString(R.string.player1), getString(R.string.player2));
        hotsitController.setStatusBar(statusBar);

        // A new game is started only on first creation. A recreated activity keeps its state.
        if (savedInstanceState == null) {
            getGameController().newGame();
        }
    }

    @Override
    public GameController getGameController() {
        return hotsitController;
    }
}
