/*
 * Runs a networked backgammon game on top of GameController. Server states arrive through
 * onStateReceived and are handled on the libGDX thread, where processState routes them by phase:
 * waiting, first-dice dispute, moving or game over. Those handlers set the board and dice directly
 * or animate the opponent's last action. Outgoing actions go through MoveSender: dice requests
 * from the button, sendMove once the player finishes, and requestNewState to poll for the next
 * state. mLastGameState holds the latest accepted state, and its turn, guid and active flag steer
 * later requests. backupDesc receives the server board before any animation, and desc is reset
 * from it afterwards.
 */
package org.zalvario.games.backgammon.controles;

import android.content.res.Resources;
import android.os.SystemClock;

import com.badlogic.gdx.Gdx;

import java.util.ArrayList;
import java.util.Arrays;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.rest.model.GameState;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.SoundManager;
import org.zalvario.games.backgammon.web.service.SessionService;

import timber.log.Timber;

public class GameRESTController extends GameController {
    private static final String BUNDLE_TURN_TIME_ARRAY = "turn time array";
    private static final String BUNDLE_GAME_TIME_ARRAY = "game time array";
    private static final String BUNDLE_TURN_START_MILLIS = "turn start millis";

    /**
     * Channel to the server. The controller calls requestDice in the dispute and requestDices
     * while moving. It calls sendMove when the player finishes, and requestNewState with a turn
     * number, which is -2 when no state has arrived yet. It calls pingWinType with true on each
     * active state and with false on resume.
     */
    public interface MoveSender {
        void requestDice();
        void cancelPingWinType();
        void pingWinType(boolean active);
        void requestDices();
        void sendMove(int[] moves, int turn, String gameGuid);
        void requestNewState(int turn);
    }

    private static final String TAG = "GameRESTController";

    private GameState mLastGameState;
    private MoveSender mSender;

    private int playerColor;
    private long mTurnStartMillis;
    private int[] mTurnTimes = new int[0];
    private int[] mGameTimes = new int[0];

    private String mEnemyTurnMessage;
    private String mWaitForEnemyMessage;
    private String mSendingMoveMessage;
    /**
     * Read from preferences in the constructor and again on every resume; only isInverted uses it.
     */
    private boolean isHomeBottom;

    // Game states: 0 - waiting for opponent, 1 - first dice dispute, 2 - moving, 3 - game over.
    public GameRESTController(Resources resources, MoveSender sender) {
        super(resources);
        mSender = sender;

        mEnemyTurnMessage = resources.getString(R.string.game_enemy_turn);
        mWaitForEnemyMessage = resources.getString(R.string.waitforoponent);
        mSendingMoveMessage= resources.getString(R.string.sendingmove);
        isHomeBottom = PreferenceUtils.get().isPlayerHomeBottom();
        setGameState(0);
    }

    @Override
    protected int getBlockingRule() {
        return 0;
    }

    @Override
    public void onButtonClicked() {
        // In the dispute only one die is asked for. While moving, both dice are zeroed first;
        // onDicesReceived later fills them with the server's values.
        if (getGameState() == 1) {
            mSender.requestDice();
        } else if (getGameState() == 2) {
            Arrays.fill(dices, 0);
            mSender.requestDices();
        }
    }

    @Override
    public void onDiceRollEnded() {
        // If the die that just landed was the player's, the controller polls for the next state.
        // Otherwise the opponent's die landed, and if the last state makes the player active, the
        // turn passes to the player.
        if (getCurrentColor() ==  playerColor) {
            requestNewState(getTurn());
        } else if ( mLastGameState != null && mLastGameState.active){
            setCurrentColor(playerColor);
            refreshScore();
            // The phase switches to moving only if the server state has already left the dispute.
            if (this.mLastGameState.state == GameState.GAME_STATE_GAME)
                setGameState(GAME_STATE_GAME);
            onNewTurnStarted();
        }
    }
    @Override
    protected void onNewTurnStarted() {
        super.onNewTurnStarted();
        // Acts only on the player's own turn. With isButton set, the roll button is enabled;
        // otherwise the roll is requested at once, as if clicked.
        switch (state) {
            case GAME_STATE_DISPUTE:
                if (getCurrentColor() == playerColor) {
                    if (isButton)
                        setActiveButton();
                    else
                        onButtonClicked();
                }
                break;
            case GAME_STATE_GAME:
                if (getCurrentColor() == playerColor) {
                    startFlashShadowAnimation(getCurrentColor());
                    showFlashCenterMessage(resources.getString(R.string.your_turn));
                    if (isButton)
                        setActiveButton();
                    else
                        onButtonClicked();
                }
                break;
        }
    }


    @Override
    public void onDicesRollEnded() {
        Timber.d("onDicesRollEnded ");
        // Polls only when the player is the active side, so the state carrying the new dice
        // reaches onGameState, which computes the legal moves.
        if (mLastGameState != null && mLastGameState.active && getCurrentColor() == playerColor) {
            requestNewState(getTurn());
        }
        invalidate();
    }

    @Override
    public void onPlayerDidMove() {
        Timber.d("onPlayerDidMove");
        // playerMoves is copied into a plain array and sent with the current turn and guid; both
        // come from mLastGameState, and they are -1 and null when no state exists.
        int[]moves = new int[playerMoves.size()];
        for (int i = 0; i < playerMoves.size();i++){
            moves[i] = playerMoves.get(i);
        }

        mSender.sendMove(moves, getTurn(), getGameGuid());
    }

    public String getGameGuid(){
        return mLastGameState != null ? mLastGameState.guid : null;
    }

    @Override
    public void onViewCreated() {
        if(getGameState() == 0)
            setStaticMessage(mWaitForEnemyMessage);
        // Covers a view created after onResume ran without a libGDX app; the state check that
        // resume skipped happens here.
        if (isResumed)
            checkStateOnResume();
    }

    /**
     * Set by onResume and cleared by onPause.
     */
    boolean isResumed = false;
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        isHomeBottom = PreferenceUtils.get().isPlayerHomeBottom();
        // The check runs here only once the libGDX app exists; otherwise onViewCreated runs it
        // later.
        if (Gdx.app != null) {
            checkStateOnResume();
        }
    }
    @Override
    public void onPause() {
        isResumed = false;
    }

    private void checkStateOnResume() {
        if (mLastGameState == null) {
            // With no state yet, the request is sent with turn -2. A finished game shows its
            // result again. If the player is active, the server is pinged; otherwise the
            // controller polls for the turn it last saw.
            requestNewState(-2);
        } else {
            if (mLastGameState.state == GameState.GAME_STATE_OVER) {
                onGameOver(mLastGameState);
            } else {
                if (mLastGameState.active)
                    mSender.pingWinType(false);
                else
                    requestNewState(mLastGameState.turn);
            }
        }
    }

    private long lastRequestStateTime;
    private void requestNewState(int turn) {
        lastRequestStateTime = SystemClock.uptimeMillis();
        mSender.requestNewState(turn);

        // After the request, the status text follows the local phase. On the player's own turn it
        // is left unchanged.
        switch (getGameState()) {
            case GAME_STATE_DISPUTE:
            case GAME_STATE_GAME:
                if (getCurrentColor() == playerColor) return;
                // Show the enemy-turn message only while both sides still have checkers on the board
                boolean hasPositive = false;
                boolean hasNegative = false;
                // Only the first 24 cells are scanned, and the loop stops as soon as both signs
                // have been seen. If one sign is missing entirely, no message is set.
                for (int i = 0; i < 24; i++) {
                    if (desc[i] < 0)
                        hasNegative = true;
                    else if (desc[i] > 0)
                        hasPositive = true;
                    if (hasNegative && hasPositive){
                        setStaticMessage(mEnemyTurnMessage);
                        return;
                    }
                }
                break;
            case GAME_STATE_WAIT:
                setStaticMessage(mWaitForEnemyMessage);
                break;
            case GAME_STATE_GAME_OVER:
            default:
                setStaticMessage("");
                break;
        }
    }

    public void onGameOver(GameState state) {
        // The player wins when the winner equals the player's color. Counters go to the session's
        // current user, or to a new profile when there is none, so the counts still change even
        // then.
        final boolean win = state.winner == state.color;
        UserProfile currentUser = SessionService.get().getCurrentUser();
        if (currentUser == null) {
            currentUser = new UserProfile();
            Timber.w("Current User is null!!");
        }
        final String winTypeMessage;
        switch (state.winType) {
            case LEAVE:
                // The leave text is chosen by winner: winner 0 gets the black-leave text, any
                // other winner the white-leave text. A leave counts as a win for the winner and as
                // a leave, not a loss, for the loser.
                winTypeMessage = resources.getString(state.winner == 0 ? R.string.game_over_black_leave : R.string.game_over_white_leave);
                if (win) {
                    currentUser.wins++;
                } else {
                    currentUser.leaves++;
                }
                break;
            case STANDARD:
                if (win) {
                    winTypeMessage = resources.getString(R.string.game_over_grats);
                    currentUser.wins++;
                } else {
                    winTypeMessage = "";
                    currentUser.loses++;
                }
                break;
            case MARS:
                if (win) {
                    currentUser.winsMars++;
                } else {
                    currentUser.loses++;
                }
                winTypeMessage = resources.getString(R.string.game_over_by_mars);
                break;
            case HOME_MARS:
                if (win) {
                    currentUser.winsHomeMars++;
                } else {
                    currentUser.loses++;
                }
                winTypeMessage = resources.getString(R.string.game_over_by_home_mars);
                break;
            case KOKS:
                if (win) {
                    currentUser.winsKoks++;
                } else {
                    currentUser.loses++;
                }
                winTypeMessage = resources.getString(R.string.game_over_by_koks);
                break;
            default:
                // An unknown win type gives a null message and changes no counter.
                winTypeMessage = null;
        }
        // For example, diff 12 shows "+12" to the winner and "-12" to the loser; a diff of 0 or
        // less shows nothing.
        final String progressText = state.diff > 0 ? resources.getString(R.string.game_over_progress_rating, (win ? "+" : "-") +
                String.valueOf(state.diff)) : "";

        final boolean showOnlyOkButton = false;

        setStaticMessage("");
        // The phase becomes game over before the dialog opens, and dragging is turned off
        // afterwards.
        setGameState(3);
        showGameOver(win, win ? resources.getString(R.string.game_over_win) : resources.getString(R.string.game_over_lose), winTypeMessage, progressText, showOnlyOkButton, gameOverListener);
        availableForDrag = false;
    }

    public int getTurn(){
        return mLastGameState == null ? -1 : mLastGameState.turn;
    }

    @Override
    public boolean isInverted() {
        // Color 0 with home at the bottom, or color 1 with home at the top, flips the board. For
        // example, color 1 with home at the bottom is not flipped.
        return (isHomeBottom && playerColor == 0)  || (!isHomeBottom && playerColor == 1);
    }

    public int getPlayerColor() {
        return playerColor;
    }

    public void onDiceReceived(final int value) {
        Timber.d(TAG, "onDiceReceived " + value);

        // Network callbacks post their work to the libGDX thread, so dice and board fields change
        // only there.
        Gdx.app.postRunnable(() -> {
            dices[playerColor] = value;
            throwDice(playerColor);
        });
    }
    public void onDicesReceived(final int value1, final int value2) {
        Timber.d(TAG, "onDicesReceived " + value1 + " , " + value2);
        Gdx.app.postRunnable(() -> {
            setDicesValues(value1, value2);
            throwDices();
        });
    }

    public void onGameOverError() {
        Timber.d(TAG, "onGameOverError");
        // Polls again for the current turn.
        Gdx.app.postRunnable(() -> requestNewState(getTurn()));
    }

    private void onOpponentWait(GameState gameState) {
        availableForDrag = false;
        clearDices();
        // backupDesc already holds the server board from processState; here it is copied into desc
        // and shown, and the phase returns to waiting.
        System.arraycopy(backupDesc, 0, desc, 0, 28);
        updateDescInView(desc);
        setGameState(0);
        onNewTurnStarted();


    }

    // playerColor ^ 1 is the opponent's color
    private void throwOpponentDice(GameMove move){
        // A game-over phase is left as it is; otherwise the phase is set to dispute. The
        // opponent's value goes into the opponent's slot, and onDiceRollEnded later hands the turn
        // back.
        if (getGameState() != 3)
            setGameState(1);
        setCurrentColor(playerColor ^ 1);
        refreshScore();
        dices[playerColor ^ 1] = move.data[0];
        throwDice(playerColor ^ 1);
    }

    /**
     * applyResolveStatic is true for the first state received. In that case, or when no moves came
     * with the state, the board is set directly and the turn goes to the active side. Otherwise
     * only the last move is replayed, and it has to be a single die.
     */
    private void onFirstDispute(GameState gameState, boolean applyResolveStatic) {
        setGameState(1);
        availableForDrag = false;
        mLastGameState = gameState;

        if (gameState.moves == null || gameState.moves.length <= 0 || applyResolveStatic) {
            System.arraycopy(gameState.descCurrent, 0, desc, 0, 28);
            updateDescInView(desc);
            if (gameState.active) {
                // An active state starts the player's turn, which rolls at once or enables the
                // button.
                setCurrentColor(gameState.color);
                onNewTurnStarted();
            } else {
                setCurrentColor(gameState.color ^ 1);
            }
            refreshScore();
        } else {
            GameMove move = gameState.moves[gameState.moves.length - 1];

            if (move.type == GameMove.MOVE_TYPE_ONE_DICE) {
                throwOpponentDice(move);
            } else {
                Timber.e("wrong move from server in disput state:" + move + " in turn " + gameState.turn);
            }
        }
        // In both branches desc ends equal to backupDesc, which processState filled from the same
        // server board.
        System.arraycopy(backupDesc, 0, desc, 0, 28);
    }

    private void onGameState(GameState gameState, boolean applyResolveStatic) {
        availableForDrag = false;
        mLastGameState = gameState;
        // A state without moves, or the first state received, is shown directly; otherwise its
        // first move is animated.
        if (gameState.moves == null
                || gameState.moves.length <= 0 || applyResolveStatic) {
            setGameState(2);
            System.arraycopy(backupDesc, 0, desc, 0, 28);

            // Dice count as rolled only when both are nonzero.
            if (gameState.dices[0] != 0 && gameState.dices[1] != 0) {
                setDicesValues(gameState.dices[0], gameState.dices[1]);
                setDiceValuesToStage(dices);
                if (gameState.active) {
                    setCurrentColor(playerColor);
                    // On the first state the dice are drawn without animation, on the side chosen
                    // by playerColor == 1.
                    if (applyResolveStatic) setStaticDices(playerColor == 1, dices[0], dices[1]);

                    obtainAvailable();

                    if (isAnyMoveAvailable()) {
                        setAvailableCells(getAvailable());
                        availableForDrag = true;
                    } else {
                        // With no legal move, an empty move list is sent at once. For example, a
                        // fully blocked roll sends a 0-length array for this turn.
                        onPlayerDidMove();
                    }
                } else {
                    setCurrentColor(playerColor ^ 1);
                    if (applyResolveStatic)
                        setStaticDices(playerColor == 0, dices[0], dices[1]);
                }
            } else if (gameState.active) {
                // Active without dice: the player's turn starts only in the moving phase, which
                // leads to a roll or an enabled button.
                if (gameState.state == GameState.GAME_STATE_GAME){
                    setCurrentColor(playerColor);
                    onNewTurnStarted();
                }

            } else {
                setCurrentColor(playerColor ^ 1);
            }
        } else {
            GameMove move = gameState.moves[0];

            switch (move.type) {
                case GameMove.MOVE_TYPE_ONE_DICE:
                    throwOpponentDice(move);
                    break;
                case GameMove.MOVE_TYPE_TWO_DICES:
                    // A phase already at game over is kept, so a final state that is only being
                    // animated stays over.
                    if (getGameState() != GAME_STATE_GAME_OVER)
                        setGameState(GAME_STATE_GAME);
                    setDicesValues(move.data[0], move.data[1]);
                    throwDices();
                    break;
                case GameMove.MOVE_TYPE_FISHKA_MOVE:
                    if (getGameState() != GAME_STATE_GAME_OVER)
                        setGameState(GAME_STATE_GAME);
                    // The opponent's move data is copied into the reused list;
                    // onFishkaAnimationEnded continues after the animation.
                    enemyMoves.clear();
                    for (int i = 0; i < move.data.length; i++) {
                        enemyMoves.add(move.data[i]);
                    }

                    setCurrentColor(playerColor ^ 1);
                    refreshScore();
                    startFishkasWithAnimation(enemyMoves);
                    break;
                default:break;
            }
        }
        invalidate();
    }

    @Override
    protected void onFishkaAnimationEnded() {
        super.onFishkaAnimationEnded();
        // Once the opponent's checkers stop, the dice are cleared and desc is reset from the
        // server board. The result dialog opens if the stored state is final, and then the turn
        // passes to the player.
        clearDices();
        System.arraycopy(backupDesc, 0, desc, 0, 28);
        updateDescInView(desc);

        if (mLastGameState != null && mLastGameState.state == GameState.GAME_STATE_OVER)
            onGameOver(mLastGameState);
        setCurrentColor(playerColor);
        refreshScore();


        availableForDrag = false;
        onNewTurnStarted();
        invalidate();
    }

    private void invalidate() {
        // Asks libGDX to render a frame so that the changes appear.
        Gdx.graphics.requestRendering();
    }

    private void onGameOverState(GameState gameState) {

        // A final state whose first move is dice or checkers is animated first. Any other final
        // state, including one without a move list, shows the result at once.
        if (gameState.moves != null && gameState.moves.length > 0
                && (gameState.moves[0].type == GameMove.MOVE_TYPE_TWO_DICES
                || gameState.moves[0].type == GameMove.MOVE_TYPE_FISHKA_MOVE)) {
            onGameState(gameState, false);
        } else {
            onGameOver(gameState);
        }
    }

    /**
     * Reused buffer for the opponent's move data; it is cleared before each fill.
     */
    private ArrayList<Integer> enemyMoves = new ArrayList<Integer>(8);

    public void onStateReceived(final GameState gameState) {
        Gdx.app.postRunnable(() -> processState(gameState));
    }

    private void processState(GameState gameState) {
        Timber.d("turn :" + getTurn() +" onStateReceived: " + gameState);

        // The player's color is taken from every state, whether or not the state is applied.
        playerColor = gameState.color;
        // Only a strictly newer turn is applied, and the first state always is. For example, with
        // the last turn at 5, an incoming turn 5 is ignored unless it ends the game while the
        // local phase is not over.
        if (mLastGameState == null || mLastGameState.turn < gameState.turn) {

            boolean applyResolveStatic = mLastGameState == null;

            // The server board goes to backupDesc and the view before any handler runs; the
            // handlers restore desc from it.
            System.arraycopy(gameState.descCurrent, 0, backupDesc, 0, 28);
            updateDescInView(backupDesc);

            switch (gameState.state) {
                case GameState.GAME_STATE_WAIT:{
                    onOpponentWait(gameState);
                }
                break;
                case GameState.GAME_STATE_DISPUTE:{
                    if (mLastGameState != null && mLastGameState.state == GameState.GAME_STATE_WAIT)
                        SoundManager.playPlayerIn();
                    onFirstDispute(gameState, applyResolveStatic);
                }

                break;
                case GameState.GAME_STATE_GAME: {
                    onGameState(gameState, applyResolveStatic);
                }
                break;
                case GameState.GAME_STATE_OVER: {
                    onGameOverState(gameState);
                }
                break;

                default:
                    break;
            }
            mLastGameState = gameState;
        } else if (gameState.state == GameState.GAME_STATE_OVER
                && getState() != GAME_STATE_GAME_OVER) {
            onGameOverState(gameState);
        }
        // An active state pings the server and clears the status text. An inactive one sets the
        // text by phase and polls again for the same turn unless the game is over, which keeps
        // polling while the opponent plays.
        if (gameState.active){
            mSender.pingWinType(true);
            setStaticMessage(null);
        } else {
            if (gameState.state == GameState.GAME_STATE_WAIT) {
                setStaticMessage(mWaitForEnemyMessage);
            } else if (gameState.state == GameState.GAME_STATE_OVER){
                setStaticMessage(null);
            } else {
                setStaticMessage(mEnemyTurnMessage);
            }
            if (gameState.state != GameState.GAME_STATE_OVER)
                requestNewState(getTurn());
        }


    }

    public void onMoveSentSuccess() {
        Gdx.app.postRunnable(() -> {
            // Once the server accepts a move, the controller polls for the state that follows it.
            requestNewState(getTurn());
        });
    }
}
