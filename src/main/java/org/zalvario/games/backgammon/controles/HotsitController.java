/*
 * Runs a two-player game on one device: both colors share the controller, dice are generated
 * locally, and turns alternate after each move. The first-dice dispute has white roll one die and
 * then black; a tie sends the roll back to white, and otherwise the higher die moves first. In the
 * moving phase two dice are rolled, the legal moves are computed, and onPlayerDidMove either
 * passes the turn or ends the game using DescUtils. onViewCreated rebuilds the dice and any
 * partial move after the view is recreated.
 */
package org.zalvario.games.backgammon.controles;

import android.content.res.Resources;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

public class HotsitController extends GameController {
    String whiteTurnMessage;
    String blackTurnMessage;

    public HotsitController(Resources resources) {
        super(resources);
        whiteTurnMessage = resources.getString(R.string.white_turn);
        blackTurnMessage = resources.getString(R.string.black_turn);
    }

    @Override
    public void newGame() {
        super.newGame();
        // White starts the dispute.
        setCurrentColor(0);
    }

    // Game states: 1 - first dice dispute, 2 - moving, 3 - game over. Colors: 0 - white, 1 - black.
    @Override
    public void onButtonClicked() {
        Timber.d("onButtonClicked");
        switch (state) {
            case GAME_STATE_DISPUTE:
                // In the dispute only the current color's slot gets a value.
                dices[getCurrentColor()] = generateDice();
                throwDice();
                break;
            case GAME_STATE_GAME:
                generateDices();
                throwDices();
                break;
        }
    }

    @Override
    public void onDiceRollEnded() {
        Timber.d("onDiceRollEnded");
        if (isWhiteActive()) {
            setCurrentColor(1);
            dices[1] = -1;
            onNewTurnStarted();
        } else {
            // A tie, such as 5 and 5, sends the roll back to white with the phase still at
            // dispute. With white 4 and black 6, black moves first.
            if (dices[0] == dices[1]){
                setCurrentColor(0);
                onNewTurnStarted();
            } else {
                // The higher die moves first. Both slots reset to 0 and the game switches to
                // moving.
                if (dices[0] > dices[1])
                    setCurrentColor(0);
                else
                    setCurrentColor(1);
                dices[1] = 0;
                dices[0] = 0;
                state = GAME_STATE_GAME;
                onNewTurnStarted();
            }
        }
    }

    @Override
    public void onDicesRollEnded() {
        Timber.d("OBTAIN AVAILABLE");
        obtainAvailable();

        // With no legal move, the turn passes at once.
        if (isAnyMoveAvailable()) {
            setAvailableCells(getAvailable());
            availableForDrag = true;
        } else {
            onPlayerDidMove();
        }
    }

    @Override
    public void onPlayerDidMove() {
        int res = DescUtils.getWinner(desc);
        // A winner of -1 means play continues, and 1 - color switches between 0 and 1. Any other
        // value ends the game, and win types without a case here show no message.
        if (res == -1) {
            setCurrentColor(1 - getCurrentColor());
            onNewTurnStarted();
        } else {
            state = GAME_STATE_GAME_OVER;
            String gameOverTitle = resources.getString(res == 0 ? R.string.game_over_white : R.string.game_over_black);
            DescUtils.WinType winType = DescUtils.getGameResult(desc, res);
            String message;
            switch (winType) {
                case Standard:
                    message = resources.getString(R.string.game_over_grats);
                    break;
                case Mars:
                    message = resources.getString(R.string.game_over_by_mars);
                    break;
                case Koks:
                    message = resources.getString(R.string.game_over_by_koks);
                    break;
                default:
                    message = null;
            }
            showGameOver(true, gameOverTitle, message, "", true, gameOverListener);
        }
    }

    @Override
    public void onViewCreated() {
        switch (state) {
            case GAME_STATE_DISPUTE:
                // In the dispute, white's die is redrawn if it was rolled, and the turn restarts.
                if (dices[0] != 0){
                    setStaticDice(false, dices[0]);
                }
                onNewTurnStarted();
                break;
            case GAME_STATE_GAME:
                if (dices[0] == 0 && dices[1] == 0) {
                    onNewTurnStarted();
                } else {
                    // playerMoves holds pairs of from and to cells, so it must have an even
                    // length. They are replayed into moveTree before the legal moves are
                    // recomputed and the dice are redrawn from backupDices.
                    for (int i = 0; i < playerMoves.size(); i += 2) {
                        moveTree.makeMove(playerMoves.get(i), playerMoves.get(i + 1));
                    }
                    setDiceValuesToStage(dices);
                    setStaticDices(isBlackActive(), backupDices[0], backupDices[1]);

                    if (isAnyMoveAvailable()) {
                        setAvailableCells(getAvailable());
                        availableForDrag = true;
                    } else {
                        onPlayerDidMove();
                    }
                }
                break;
        }
    }

    @Override
    void setActiveButton() {
        // In button mode the two flags follow the side to move, false for white and true for
        // black; without button mode the roll happens at once.
        if (isButton) {
            if (isWhiteActive())
                setActiveButton(false, false);
            else
                setActiveButton(true, true);
        } else {
            onButtonClicked();
        }
    }

    @Override
    protected void onNewTurnStarted() {
        super.onNewTurnStarted();
        // The shadow flash runs only in the moving phase; the center message names the side to
        // move in every phase.
        if (state == GAME_STATE_GAME) {
            startFlashShadowAnimation(getCurrentColor());
        }
        if (isWhiteActive())
            showFlashCenterMessage(whiteTurnMessage);
        else
            showFlashCenterMessage(blackTurnMessage);

        if (isButton)
            setActiveButton();
        else
            onButtonClicked();
    }
}
