/*
 * Runs a single-device game against the bot, with the game logic in a BotController that is built
 * before super.onCreate so getGameController() already has it. Status bar names follow the
 * preferred player color. A new game starts only on a fresh launch, not after recreation. Leaving
 * or restarting an unfinished game records it as a loss.
 */
package org.zalvario.games.backgammon.ui.activities;

import android.os.Bundle;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.ad.InterstitialAdHelper;
import org.zalvario.games.backgammon.controles.BotController;
import org.zalvario.games.backgammon.controles.GameController;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.views.StatusBar;
import org.zalvario.games.backgammon.utils.DescUtils;

public class BotActivity extends AbstractGameActivity {

    BotController botController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        botController = new BotController(getResources());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_screen_game_layout);
        constructStatusBar();
        botController.setStatusBar(statusBar);

        // A recreated activity keeps its game instead of starting a new one.
        if (savedInstanceState == null) {
            getGameController().newGame();
        }
    }

    private void constructStatusBar() {
        statusBar = (StatusBar) findViewById(R.id.status_bar);
        // Color 0 puts the player in slot 0 and the bot in slot 1; otherwise the slots swap.
        if (PreferenceUtils.get().getPlayerColor() == 0) {
            statusBar.setName(0, getString(R.string.player));
            statusBar.setName(1, getString(R.string.android));
        } else {
            statusBar.setName(0, getString(R.string.android));
            statusBar.setName(1, getString(R.string.player));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        slideMenu.showAchievesButton();
    }

    @Override
    public GameController getGameController() {
        return botController;
    }

    @Override
    public void onLeaveGame() {
        super.onLeaveGame();
        // Leaving a game in progress records it as lost, as a restart does; a finished game is
        // already recorded.
        if (!botController.isGameOverState()) {
            botController.saveGameResult(false, DescUtils.WinType.Standard, true);
        }
    }

    @Override
    public void restartGame() {
        // Read before super.restartGame() so that the check refers to the game being abandoned.
        boolean gameOver = botController.isGameOverState();
        super.restartGame();
        InterstitialAdHelper.get().show(this);
        if (!gameOver) {
            botController.saveGameResult(false, DescUtils.WinType.Standard, true);
        }
    }
}
