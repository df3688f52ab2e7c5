/*
 * Runs a game on one device between the player and a computer opponent. The player's turns use
 * dice throws and dragging. On the bot's turns, Rules.getBotMoves picks the moves and
 * botMoveEndListener animates them one pair after another until onBotMoveEnded passes the turn or
 * ends the game. Every throw, move and game end is reported to BotAchieveManager for achievements.
 * Results go to BotStatisticManager. The side's moves and dice survive through the Bundle, and
 * onViewCreated resumes a turn left halfway.
 */
package org.zalvario.games.backgammon.controles;

import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.engine.Rules;
import org.zalvario.games.backgammon.graphics.desc.actions.CompleteListener;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

public class BotController extends GameController {

    private static final String BUNDLE_PLAYER_COLOR = "player color";
    private static final String BUNDLE_BOT_MOVES = "bot moves";
    private int playerColor;
    /**
     * Read again from preferences in each onResume.
     */
    private PreferenceUtils.LevelAI levelAI = PreferenceUtils.LevelAI.Normal;
    /**
     * From/to pairs still to animate for the bot's turn. The animation listener empties it from
     * the front.
     */
    private ArrayList<Integer> botMoves = new ArrayList<>(8);
    /**
     * A full copy of the bot's pairs, kept for the achievement report after botMoves has been
     * emptied.
     */
    private ArrayList<Integer> botMovesHistory = new ArrayList<>(8);

    private BotStatisticManager mBotStatisticManager = new BotStatisticManager();
    private BotAchieveManager mBotAchieveManager;

    public BotController(Resources resources) {
        super(resources);
        this.mBotAchieveManager = new BotAchieveManager(resources, mBotStatisticManager);
        this.playerColor = PreferenceUtils.get().getPlayerColor();
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putInt(BUNDLE_PLAYER_COLOR, playerColor);
        outState.putIntegerArrayList(BUNDLE_BOT_MOVES, botMoves);
        mBotAchieveManager.saveToBundle(outState);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        playerColor = savedInstanceState.getInt(BUNDLE_PLAYER_COLOR);
        botMoves = savedInstanceState.getIntegerArrayList(BUNDLE_BOT_MOVES);
        mBotAchieveManager.loadFromBundle(savedInstanceState);
    }

    @Override
    public void onButtonClicked() {
        switch (state) {
            case GAME_STATE_DISPUTE:
                dices[getCurrentColor()] = generateDice();
                throwDice();
                break;
            case GAME_STATE_GAME:
                generateDices();
                throwDices();
                break;
        }
    }

    /**
     * Opening-throw order: white throws, then black. On a tie color 0 throws again and the state
     * stays GAME_STATE_DISPUTE. The dice are not cleared here. Otherwise the higher die starts and
     * play moves to GAME_STATE_GAME.
     */
    @Override
    public void onDiceRollEnded() {
        // White has thrown first, so black throws next and the dice are compared after black's
        // throw.
        if (isWhiteActive()) {
            setCurrentColor(1);
        } else {
            if (dices[0] == dices[1]) {
                setCurrentColor(0);
            } else {
                if (dices[0] > dices[1]) {
                    setCurrentColor(0);
                } else {
                    setCurrentColor(1);
                }
                state = GAME_STATE_GAME;
            }
        }

        onNewTurnStarted();
    }

    @Override
    public void onDicesRollEnded() {
        // The throw is reported before the move is chosen, for either side.
        showIngameAchieves(mBotAchieveManager.onMove(playerColor, GameMove.dicesThrow(getCurrentColor(), dices[0], dices[1]), this.desc));
        if (getCurrentColor() == playerColor) {
            obtainAvailable();
            if (isAnyMoveAvailable()) {
                setAvailableCells(getAvailable());
                availableForDrag = true;
            } else onPlayerDidMove();
        } else {
            int[] moves;
            // Rules.getBotMoves works on white's view of the board. For black, the board is
            // converted into tempDesc, and each resulting cell is mapped back with convertToBlack.
            if (isWhiteActive()) {
                moves = Rules.getBotMoves(desc, dices, levelAI);

            } else {
                DescUtils.convertDescFromBlackToWhite(desc, tempDesc);
                moves = Rules.getBotMoves(tempDesc, dices, levelAI);
                if (moves != null) {
                    for (int i = 0; i < moves.length; i += 2) {
                        int from = moves[i];
                        // A 0,0 pair marks the end of the used moves.
                        if (from == 0 && moves[i + 1] == 0) break;
                        moves[i] = convertToBlack(from);
                        moves[i + 1] = convertToBlack(moves[i + 1]);
                    }
                }
            }
            if (moves != null) {
                botMoves.clear();

                // Keeps pairs up to the 0,0 marker, so [5,9,0,0] gives botMoves [5,9].
                for (int i = 0; i < moves.length; i += 2) {
                    int from = moves[i];
                    if (from == 0 && moves[i + 1] == 0) break;
                    botMoves.add(from);
                    botMoves.add(moves[i + 1]);
                }
                botMovesHistory.clear();
                botMovesHistory.addAll(botMoves);
                startFishkasWithAnimation(moves[0], moves[1], botMoveEndListener, botMoves);
            } else {
                botMovesHistory.clear();
                onBotMoveEnded();
            }
        }
    }

    private void onBotMoveEnded() {
        Timber.d("onBotMoveEnded");
        showIngameAchieves(mBotAchieveManager.onMove(playerColor, GameMove.move(getCurrentColor(), botMovesHistory), this.desc));
        int winner = DescUtils.getWinner(desc);
        if (winner == -1) {
            setCurrentColor(1 - getCurrentColor());
            updateDescInView(desc);
            onNewTurnStarted();
        } else {
            showGameOverLayer(winner);
        }

    }

    private void showGameOverLayer(int winner) {
        boolean isWin = winner == playerColor;
        state = GAME_STATE_GAME_OVER;
        String title = resources.getString(isWin ? R.string.game_over_win : R.string.game_over_lose);

        String subtitle = "";
        DescUtils.WinType gameResult;
        gameResult = DescUtils.getGameResult(desc, winner);

        switch (gameResult) {
            case Mars:
                subtitle = resources.getString(R.string.game_over_by_mars);
                break;
            case HomeMars:
                subtitle = resources.getString(R.string.game_over_by_home_mars);
                break;
            case Koks:
                subtitle = resources.getString(R.string.game_over_by_koks);
                break;
            case Standard:
                subtitle = resources.getString(isWin ? R.string.game_over_grats : R.string.game_over_try_again);
                break;
            default:
                break;
        }
        showGameOver(isWin, title, subtitle, "", true, gameOverListener);

        // A game that ends on the board counts as no surrender.
        saveGameResult(isWin, gameResult, false);

        // The win type goes to achievements only when the player won; a loss passes null.
        showGameOverAchieves(mBotAchieveManager.onGameOver(playerColor, this.desc, !isWin ? null : gameResult));
    }

    public void saveGameResult(boolean playerWinner, DescUtils.WinType winType, boolean isSurrender) {
        // A win records its win type, while a loss records only whether it was a surrender.
        if (playerWinner) {
            mBotStatisticManager.saveWin(winType);
        } else {
            mBotStatisticManager.saveLose(isSurrender);
        }
    }

    @Override
    public void onPlayerDidMove() {

        // The player's finished turn is reported with all from/to pairs made this turn.
        showIngameAchieves(mBotAchieveManager.onMove(playerColor, GameMove.move(getCurrentColor(), playerMoves), this.desc));

        int winner = DescUtils.getWinner(desc);
        if (winner == -1) {
            setCurrentColor(1 - getCurrentColor());
            onNewTurnStarted();
        } else {
            showGameOverLayer(winner);
        }

    }

    /**
     * Runs after each turn change. In GAME_STATE_DISPUTE the current side throws one die, and in
     * GAME_STATE_GAME two dice. In button mode the player's throw waits for the button, while the
     * bot always throws at once.
     */
    @Override
    protected void onNewTurnStarted() {
        super.onNewTurnStarted();
        switch (state) {
            case GAME_STATE_DISPUTE:
                if (getCurrentColor() == playerColor) {
                    if (isButton) {
                        setActiveButton();
                    } else {
                        dices[getCurrentColor()] = generateDice();
                        throwDice();
                    }
                } else {
                    dices[getCurrentColor()] = generateDice();
                    throwDice();
                }
                break;
            case GAME_STATE_GAME:
                if (getCurrentColor() == playerColor) {
                    startFlashShadowAnimation(getCurrentColor());
                    showFlashCenterMessage(resources.getString(R.string.your_turn));
                    if (isButton) {
                        setActiveButton();
                    } else {
                        generateDices();
                        throwDices();
                    }
                } else {
                    // The player cannot drag pieces during the bot's turn.
                    availableForDrag = false;
                    generateDices();
                    showFlashCenterMessage(resources.getString(R.string.android_turn));
                    throwDices();
                }
                break;
        }

    }

    private CompleteListener botMoveEndListener = new CompleteListener() {

        @Override
        public void onComplete(List<Integer> list) {
            // Drops the finished from/to pair. If pairs remain, it animates the next one; once the
            // list is empty, onBotMoveEnded finishes the turn.
            if (list.size() < 2) {
                throw new IllegalArgumentException("Size of moves must be greater than 2!");
            }
            int from = list.remove(0);
            int to = list.remove(0);
            Timber.d("ended animation " + from + " -> " + to);
            hideAnimationFishka();
            if (list.size() > 0) {
                startFishkasWithAnimation(list.get(0), list.get(1), botMoveEndListener, botMoves);
            } else {
                onBotMoveEnded();
            }
        }
    };

    @Override
    public void onViewCreated() {
        Timber.d("onViewCreated ");
        printState();
        switch (state) {
            case GAME_STATE_DISPUTE:
                // Redraws color 0's die if it was already thrown before the view was rebuilt.
                if (dices[0] != 0) {
                    setStaticDice(false, dices[0]);
                }
                onNewTurnStarted();
                break;
            case GAME_STATE_GAME:
                // Both dice at zero means this turn's dice were not thrown yet, so the turn starts
                // fresh.
                if(dices[0] == 0 && dices[1] == 0){
                    onNewTurnStarted();
                } else if (getCurrentColor() == playerColor) {
                    // Replays the player's partial moves into moveTree, so the available cells
                    // reflect moves already made.
                    for (int i = 0; i < playerMoves.size(); i = i + 2) {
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
                } else {
                    // With no pending pairs, the bot's move is computed again from the current
                    // dice. Otherwise the animation resumes from the remaining pairs.
                    if(botMoves.isEmpty()){
                        onDicesRollEnded();
                    }else {
                        startFishkasWithAnimation(botMoves.get(0), botMoves.get(1), botMoveEndListener, botMoves);
                    }
                }
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        levelAI = PreferenceUtils.get().getLevelAI();
    }

    @Override
    public void restartGame() {
        super.restartGame();
        mBotAchieveManager.clear();
    }

    @Override
    public boolean isInverted() {
        // True for player color 0 with home at the bottom, or color 1 without. For example, color
        // 1 with home at the bottom gives false.
        boolean playerHomeBottom = PreferenceUtils.get().isPlayerHomeBottom();
        return (playerHomeBottom && playerColor == 0) || (!playerHomeBottom && playerColor == 1);
    }
}
