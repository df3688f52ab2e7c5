/*
 * Runs a two-device game over Bluetooth in which color 0 acts as the server: it rolls all dice,
 * decides who moves next, checks for a winner and sends full State snapshots through the sender,
 * while the client mostly replays what it receives. Incoming data enters through seBtStatement,
 * onEnemyThrewDice, onEnemyThrewDices and onEnemyMoved. Outgoing data leaves through sendState,
 * sendMove and sendNewGame. Enemy moves are animated one pair at a time by enemyMoveEndListener,
 * which hands over to onEnemyMoveEnded once the list is empty. setPlayerColor must run before
 * startGame, because the role checks in isServer read playerColor.
 */
package org.zalvario.games.backgammon.controles;

import android.content.res.Resources;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.desc.actions.CompleteListener;
import org.zalvario.games.backgammon.graphics.gl.Dice;
import org.zalvario.games.backgammon.model.bluetooth.State;
import org.zalvario.games.backgammon.ui.activities.BlueToothActivity;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

public class BluetoothController extends GameController {

    private static final String BUNDLE_PLAYER_COLOR = "player color";
    private static final String BUNDLE_ENEMY_MOVES = "enemy moves";
    /**
     * 0 or 1. A value of 0 makes this device the server.
     */
    private int playerColor;
    private BlueToothActivity.BtSender sender;
    /**
     * Flat list of from/to cell pairs for the enemy's turn. The animation listener consumes it
     * from the front.
     */
    private ArrayList<Integer> enemyMoves = new ArrayList<>(8);
    /**
     * The last received State that carried moves. On the client it is applied only after all of
     * its moves have finished animating.
     */
    private State currentGameState;

    /**
     * Starts in GAME_STATE_WAIT, before either side has thrown the opening die.
     */
    public BluetoothController(Resources resources, BlueToothActivity.BtSender sender) {
        super(resources);
        setSender(sender);
        setGameState(GAME_STATE_WAIT);
    }

    @Override
    public void onViewCreated() {

    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);
        outState.putInt(BUNDLE_PLAYER_COLOR, playerColor);
        outState.putIntegerArrayList(BUNDLE_ENEMY_MOVES, enemyMoves);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);
        playerColor = savedInstanceState.getInt(BUNDLE_PLAYER_COLOR);
        enemyMoves = savedInstanceState.getIntegerArrayList(BUNDLE_ENEMY_MOVES);
    }

    @Override
    public void newGame() {
        Timber.d("newGame");
        super.newGame();
        // Turn order always restarts at color 0. playerMoves is cleared so the next State sent
        // carries no moves.
        setGameState(GAME_STATE_WAIT);
        setCurrentColor(0);
        playerMoves.clear();
    }

    private CompleteListener enemyMoveEndListener = new CompleteListener() {

        @Override
        public void onComplete(List<Integer> list) {
            Timber.d("enemy fishka animation complete " + list);
            // Removes the finished from/to pair from the front of the list. If pairs remain, the
            // next animation starts with this same listener, so the moves play in sequence. For
            // example, [3,7,7,10] animates 3->7, then 7->10, then calls onEnemyMoveEnded.
            if (list.size() < 2) {
                throw new IllegalArgumentException("Size of moves must be greater than 2!");
            }
            int from = list.remove(0);
            int to = list.remove(0);
            Timber.d("ended animation " + from + " -> " + to);
            hideAnimationFishka();
            if (list.size() > 0) {
                startFishkasWithAnimation(list.get(0), list.get(1), this, enemyMoves);
            } else {
                onEnemyMoveEnded();
            }
        }

    };

    /**
     * On the server, a finished enemy die roll starts the next turn. The client instead waits for
     * the server's State.
     */
    private Dice.OnDiceRollOverListener enemyDiceOverListener = new Dice.OnDiceRollOverListener() {

        @Override
        public void onDiceRollOver(int value) {
            Timber.d("enemyDiceOver : " + value);
            if (isServer()) {
                onNewTurnStarted();
            }
        }

    };

    private Dice.OnDiceRollOverListener enemyDicesOverListener = new Dice.OnDiceRollOverListener() {

        @Override
        public void onDiceRollOver(int value) {
        }

    };


    @Override
    public void onButtonClicked() {
        Timber.d("onDicesButtonClick");
        // GAME_STATE_DISPUTE is the opening throw of one die per side. GAME_STATE_GAME is a normal
        // turn with two dice.
        if (state == GAME_STATE_DISPUTE) {
            throwDice(playerColor);
        } else if (state == GAME_STATE_GAME) {
            throwDices();
        }
    }

    @Override
    protected void onNewTurnStarted() {
        // Runs on both sides. Only the server goes on to roll dice and send state.
        Timber.d("onNewTurnStarted color:" + getCurrentColor());
        printState();
        // Nothing is left to undo once the other side's turn begins.
        if (getCurrentColor() != playerColor) availableForDrag = false;
        // The client never rolls or advances a turn itself. It waits for the server's next State.
        if (!isServer()) return;
        // generateDices writes slots 2 and 3 only on a double, so a turn starts with none left over.
        if (state == GAME_STATE_GAME) Arrays.fill(dices, 0);
        // The server's own turn: dice are generated but not thrown here. setActiveButton either
        // enables the button or throws at once.
        if (getCurrentColor() == playerColor) {
            playerMoves.clear();
            if (state == GAME_STATE_GAME) {
                startFlashShadowAnimation(getCurrentColor());
            }
            showFlashCenterMessage(resources.getString(R.string.your_turn));
            switch (state) {
                case GAME_STATE_DISPUTE:
                    dices[getCurrentColor()] = generateDice();
                    break;
                case GAME_STATE_GAME:
                    generateDices();
                    break;
                default:
            }
            setActiveButton();
            // Snapshot of the board at turn start, which undo restores.
            System.arraycopy(desc, 0, backupDesc, 0, desc.length);
            setStaticMessage("");

        } else {
            switch (state) {
                case GAME_STATE_DISPUTE:
                    dices[getCurrentColor()] = generateDice();
                    throwDice(getCurrentColor());
                    break;
                case GAME_STATE_GAME:
                    generateDices();
                    throwDices();
                    break;
                default:
            }
            setStaticMessage(resources.getString(R.string.game_enemy_turn));
        }

        if (isServer()) {
            // The snapshot includes the freshly generated dice, so the client animates the same
            // throw.
            final State btGameState = getBTGameState();
            Timber.d("send State:" + btGameState);
            sender.sendState(btGameState);
        }

    }

    @Override
    void setActiveButton() {
        // In button mode the button is enabled for the current side. Otherwise the throw happens
        // immediately through onButtonClicked.
        if (isButton) {
            setActiveButton(false, isBlackActive());
        } else {
            onButtonClicked();
        }
    }

    private void applyState(State state) {
        Timber.d("applyState");
        // A State arriving during game over, for example after a restart, removes the game-over
        // layer first.
        if (this.state == GAME_STATE_GAME_OVER) {
            hideGameOver();
        }
        // Copies the board cells one by one into desc.
        for (int i = 0; i < 28; i++) {
            desc[i] = state.desc[i];
        }
        // A received state starts a turn: undo restores this board.
        System.arraycopy(desc, 0, backupDesc, 0, desc.length);
        // Copies the 4 dice slots from the State.
        for (int i = 0; i < 4; i++) {
            dices[i] = state.dices[i];
        }
        this.state = state.state;
        setCurrentColor(state.color);
        updateDescInView(desc);
        printState();
        // Replays the throw the server sent. The dice values come from the State, so nothing is
        // generated here.
        if (this.state == GAME_STATE_DISPUTE) {
            Timber.d("throwDice");
            throwDice(getCurrentColor());
        } else if (this.state == GAME_STATE_GAME) {
            Timber.d("throwDices");
            throwDices();
        } else if (this.state == GAME_STATE_GAME_OVER) {
            showGameOverLayer(DescUtils.getWinner(desc));
        }

    }

    /**
     * newGame resets to GAME_STATE_WAIT, so the opening phase begins here. Only color 0, the
     * server, kicks off the first throw.
     */
    public void startGame() {
        Timber.d("startGame");
        newGame();
        if (state == GAME_STATE_WAIT) {
            setGameState(GAME_STATE_DISPUTE);

            if (playerColor == 0) {
                onNewTurnStarted();
            }
        } else {
            if (getCurrentColor() != playerColor) {
                sender.sendState(getBTGameState());
            }
        }
        setStaticMessage("");
    }

    public void seBtStatement(State currentGameState) {
        Timber.d("seBtStatement:" + currentGameState);
        // A State without moves is applied at once. A State with moves is held in currentGameState
        // until the enemy's moves have animated, and onEnemyMoveEnded then applies it.
        if (currentGameState.moves.isEmpty()) {
            applyState(currentGameState);
        } else {
            this.currentGameState = currentGameState;

            enemyMoves.clear();
            enemyMoves.addAll(currentGameState.moves);

            // Starts with the first pair; enemyMoveEndListener chains the rest.
            startFishkasWithAnimation(enemyMoves.get(0), enemyMoves.get(1),
                    enemyMoveEndListener, enemyMoves);

        }
    }


    /**
     * Opening-throw order: color 0 throws, then color 1. After both have thrown, a tie clears the
     * dice and color 0 throws again. Otherwise the higher die starts and play moves to
     * GAME_STATE_GAME. For example, 5 against 3 gives color 0 the first turn.
     */
    @Override
    public void onDiceRollEnded() {
        Timber.d("onDiceRollEnded " + dices[0] + "," + dices[1] + " color:" + getCurrentColor());
        if (getCurrentColor() == 0) {
            setCurrentColor(1);
        } else {
            if (dices[1] == dices[0]) {
                clearDices();
                setCurrentColor(0);
            } else {
                if (dices[0] > dices[1]) {
                    setCurrentColor(0);
                } else {
                    setCurrentColor(1);
                }
                clearDices();
                state = GAME_STATE_GAME;
            }
        }
        // The next turn starts 300 ms later on the UI handler rather than directly inside the roll
        // callback.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onNewTurnStarted();
            }
        }, 300);

    }

    public void onEnemyThrewDice(int dice) {
        Timber.d("onEnemyThrewDice " + dice + " is server :" + isServer());
        // XOR with 1 selects the other color: 0 gives 1, and 1 gives 0.
        dices[playerColor ^ 1] = dice;

        // Only the server decides the order. A tie zeroes both dice and color 0 throws again.
        // Otherwise, for example, 2 against 6 gives color 1 the first turn.
        if (isServer()) {
            if (dices[1] == dices[0]) {
                dices[0] = dices[1] = 0;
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
        throwDice(playerColor == 0);
    }

    private boolean isServer() {
        return playerColor == 0;
    }

    public void onEnemyThrewDices(int dice1, int dice2) {
        Timber.d("onEnemyThrewDices " + dice1 + ", " + dice2);
        dices[0] = dice1;
        dices[1] = dice2;
        // A double fills all four slots, so 4 and 4 gives [4,4,4,4] and four moves.
        if (dice1 == dice2) {
            dices[2] = dice1;
            dices[3] = dice1;
        }
        throwDices(playerColor == 0);
    }


    public void onEnemyMoved(List<Integer> list) {
        Timber.d("onEnemyMoved :" + list);
        enemyMoves.clear();
        enemyMoves.addAll(list);
        // An empty list means the enemy had no move, so the turn comes straight back to this
        // player.
        if (list.isEmpty()) {
            setCurrentColor(playerColor);
            onNewTurnStarted();
        } else {
            startFishkasWithAnimation(list.get(0), list.get(1), enemyMoveEndListener, enemyMoves);
        }
    }


    @Override
    public void onDicesRollEnded() {
        Timber.d("onDicesThrowEnd " + dices[0] + "," + dices[1] + " color:" + getCurrentColor());
        // Reacts only to this player's own throw; enemy throws are handled through the received
        // state or moves.
        if (getCurrentColor() == playerColor) {
            obtainAvailable();
            if (isAnyMoveAvailable()) {
                availableForDrag = true;
                setAvailableCells(getAvailable());
            } else {
                // With no legal move, the server passes the turn itself. The client reports its
                // move list, and the server decides the next turn.
                if (isServer()) {
                    setCurrentColor(1 - getCurrentColor());
                    onNewTurnStarted();
                } else {
                    sendPlayerMoves();
                }
            }
        }
    }

    @Override
    public void onPlayerDidMove() {
        int winner = DescUtils.getWinner(desc);
        Timber.d("onPlayerDidMove");
        // The client reports each finished turn to the server.
        if (!isServer()) {
            sendPlayerMoves();
        }
        // A winner of -1 means the game goes on. On the client, onNewTurnStarted only disables
        // dragging, then returns.
        if (winner == -1) {
            setCurrentColor(1 - getCurrentColor());
            onNewTurnStarted();
        } else {
            showGameOverLayer(winner);
            // The server sends the final board, now in the game-over phase, so the client shows
            // the game over too.
            if (isServer()) {
                sender.sendState(getBTGameState());
            }
        }
    }


    private void sendPlayerMoves() {
        // Unboxes playerMoves into an int array of from/to pairs for sendMove.
        int[] moves = new int[playerMoves.size()];
        for (int i = 0; i < moves.length; i++) {
            moves[i] = playerMoves.get(i);
        }
        sender.sendMove(moves);
    }


    /**
     * Sets state to GAME_STATE_GAME_OVER. It picks title and subtitle from the winner and win
     * type. A HomeMars result leaves the subtitle empty.
     */
    private void showGameOverLayer(int winner) {
        Timber.d("showGameOverLayer winner:" + winner);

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
        showGameOver(isWin, title, subtitle, "", isServer(), gameOverListener);

    }


    public void setWaitingServerState() {
        setStaticMessage(resources.getString(R.string.bt_wait_as_server));
        // Asks libGDX to draw a frame so the new message appears.
        Gdx.graphics.requestRendering();
    }

    public void setWaiting(String s) {
        setStaticMessage(s);
        Gdx.graphics.requestRendering();
    }


    public void setWaitingClientState() {
        setStaticMessage(resources.getString(R.string.title_connecting));
    }

    public void setSender(BlueToothActivity.BtSender sender) {
        this.sender = sender;
    }

    public void setPlayerColor(int playerColor) {
        Timber.d("setPlayerColor:" + playerColor);
        this.playerColor = playerColor;
    }

    /**
     * The server checks for a winner and moves the turn on. The client applies the server state it
     * stored in seBtStatement, which shows the game over when the server sent that phase.
     */
    private void onEnemyMoveEnded() {
        Timber.d("onEnemyMoveEnded ");
        if (isServer()) {
            int winner = DescUtils.getWinner(desc);
            if (winner == -1) {
                setCurrentColor(1 - getCurrentColor());
                updateDescInView(desc);
                onNewTurnStarted();
            } else {
                showGameOverLayer(winner);
            }
        } else {
            applyState(currentGameState);
        }
    }

    @Override
    public void restartGame() {

        if (state == GAME_STATE_GAME_OVER) {
            hideGameOver();
        }

        // The server tells the client to start over; both sides then run startGame locally.
        if (isServer()) {
            sender.sendNewGame();
        }
        startGame();
    }

    public State getBTGameState() {
        // Packs the board, dice, phase and current color into bytes, each value narrowed by a byte
        // cast.
        State state = new State();
        for (int i = 0; i < 28; i++) {
            state.desc[i] = (byte) desc[i];
        }
        for (int i = 0; i < 4; i++) {
            state.dices[i] = (byte) dices[i];
        }
        state.state = (byte) this.state;
        state.color = (byte) getCurrentColor();
        state.moves.clear();
        // Carries this player's moves of the turn, so the receiver can animate them before
        // applying the board.
        state.moves.addAll(playerMoves);
        return state;
    }
}
