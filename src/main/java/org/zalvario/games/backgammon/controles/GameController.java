/*
 * Runs one backgammon game between touch input, the board model and the libGDX stage. The board is
 * the 28-slot desc array. Legal moves come from Rules as a flat rawMoves array, which
 * constructMoveTree loads into moveTree. Player moves made here, whether dropped by drag or
 * animated after a second tap, go through removeDices and then makeMoveOnDesc and are recorded in
 * moveTree. Subclasses drive the turn flow through the abstract hooks. setGameStage must come
 * before any input, and obtainAvailable must run after the dice are set so the tree matches them.
 * backupDesc and backupDices let cancelMoves undo the turn, and saveState/restoreState carry the
 * same arrays through a Bundle.
 */
package org.zalvario.games.backgammon.controles;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.ad.InterstitialAdHelper;
import org.zalvario.games.backgammon.engine.MoveTree;
import org.zalvario.games.backgammon.engine.Rules;
import org.zalvario.games.backgammon.graphics.desc.GameStage;
import org.zalvario.games.backgammon.graphics.desc.actions.CompleteListener;
import org.zalvario.games.backgammon.graphics.gl.Dice;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.views.StatusBar;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.utils.SoundManager;
import org.zalvario.games.backgammon.web.RestGameActivity;

import timber.log.Timber;

public abstract class GameController extends InputAdapter {

    /**
     * Colour ids; they also index dices during the opening dispute, where each side rolls one die
     * into its own slot.
     */
    public static final int WHITE = 0;
    public static final int BLACK = 1;

    public static final int GAME_STATE_WAIT = 0;
    public static final int GAME_STATE_DISPUTE = 1;
    public static final int GAME_STATE_GAME = 2;
    public static final int GAME_STATE_GAME_OVER = 3;
    /**
     * Bundle keys used by saveState and restoreState; both must use the same key for each array.
     */
    private static final String KEY_STATE = "state";
    private static final String KEY_CURRENT_ACTIVE = "current active";
    private static final String KEY_DESC = "desc";
    private static final String KEY_BACKUP_DESC = "backup desc";
    private static final String KEY_DICES = "dices";
    private static final String KEY_BACKUP_DICES = "backup dices";
    private static final String KEY_RAW_MOVES = "raw moves";
    private static final String KEY_PLAYER_MOVES = "player moves";
    /**
     * Holds the legal move sequences for the current roll; makeMove advances it so later
     * availability queries only offer continuations of what was already played.
     */
    protected final MoveTree moveTree = new MoveTree();
    protected Resources resources;
    protected Activity activity;

    private StatusBar statusBar;

    /**
     * Four slots; for a double all four hold the value, otherwise slots 2 and 3 are zero and a
     * used die is set to zero.
     */
    protected int dices[];
    protected int backupDices[];
    protected int state;
    /**
     * Cells 0-23 hold white pieces as positive counts and black as negative; 24 and 25 are the
     * white and black bars and 26 and 27 the white and black homes, all stored as positive counts.
     */
    protected int desc[];

    /**
     * Scratch board used for the display while a piece is animated or dragged, and for the
     * colour-mirrored board in obtainAvailable; it is overwritten freely.
     */
    protected int tempDesc[];
    /**
     * Copy of desc taken in onNewTurnStarted; cancelMoves restores from it and compares against it
     * to tell whether anything moved.
     */
    protected int backupDesc[];

    private int currentColor;

    protected boolean isDiceAnimation;
    protected boolean isFishkaAnimation;

    /**
     * Cell picked by the first tap, or -1; a second tap on an available cell moves from it.
     */
    protected int selectedCell;
    /**
     * Cell whose piece is being dragged, or -1; set only once the finger has moved past the jitter
     * threshold.
     */
    protected int draggingCell;

    /**
     * Gate for all touch handlers; cleared while a tapped move animates so a second finger cannot
     * start another move.
     */
    protected boolean availableForDrag;

    /**
     * Target cells for the current selection, or for the whole position when nothing is selected.
     */
    protected Set<Integer> currentAvailable;

    /**
     * Flat move list from Rules: groups of 8 ints, each up to four from/to pairs, with a 0,0 pair
     * ending a group early.
     */
    private int rawMoves[] = new int[0];

    //playermoves - ходы игрока: (15, 20, 13, 15, ..) size 8
    protected ArrayList<Integer> playerMoves = new ArrayList<>(8);

    private Random random;

    /**
     * Single-cell hover highlight while dragging, or all targets after a tap; sent to the stage
     * background as triangles.
     */
    protected List<Integer> allowCells;
    protected List<Integer> denyCells;
    protected List<Integer> invAllowCells;
    protected List<Integer> invDenyCells;

    protected RectF rect;
    protected boolean isButton = true;
    private boolean isHints = true;

    private GameStage gameStage;

    /**
     * Touch-down position, used to decide when a press has moved far enough to become a drag.
     */
    private PointF selectedPoint;

    /**
     * Handler() binds to the looper of the thread that builds the controller, so posted work runs
     * there.
     */
    protected Handler uiHandler;

    /**
     * Plays a queue of moves one after another: the list passed to onComplete is used as the
     * queue, its first pair is the move that just finished and is removed, and the next pair, if
     * any, is started with this same listener.
     */
    private CompleteListener fishkaAnimationComplete = new CompleteListener() {
        @Override
        public void onComplete(List<Integer> moves) {
            hideAnimationFishka();
            // With 15,20,13,15 the first completion removes 15,20 and starts 13 -> 15; the second
            // removes that pair and, with the list empty, ends the chain.
            if (moves != null && moves.size() != 0) {
                Integer from = moves.remove(0);
                Integer to = moves.remove(0);
                Timber.d("ended animation " + from + " -> " + to);
                if (moves.size() > 0) {
                    startFishkasWithAnimation(moves.get(0), moves.get(1), fishkaAnimationComplete, moves);
                } else {
                    onFishkaAnimationEnded();
                }
            } else {
                Timber.e("moves is empty!");
                onFishkaAnimationEnded();
            }
        }
    };

    /**
     * Fired when a single die finishes rolling, as in the opening dispute.
     */
    protected Dice.OnDiceRollOverListener onDiceRollOverListener = new Dice.OnDiceRollOverListener() {
        @Override
        public void onDiceRollOver(int id) {
            Timber.d("onDiceRollOver " + id);
            onDiceRollEnded();
        }
    };

    /**
     * Fired when a pair of dice finishes rolling.
     */
    protected Dice.OnDiceRollOverListener onDicesRollOverListener = new Dice.OnDiceRollOverListener() {
        @Override
        public void onDiceRollOver(int id) {
            Timber.d("onDicesRollOver %d", id);
            onDicesRollEnded();
        }
    };

    protected GameOverListener gameOverListener = new GameOverListener() {
        @Override
        public void onRestart() {
            restartGame();
            // The ad load is posted to the UI handler rather than run on the calling thread.
            uiHandler.post(() -> InterstitialAdHelper.get().load(activity));
        }

        @Override
        public void onMainMenu() {
            uiHandler.post(() -> {
                if (activity != null) {
                    // A networked game activity is told the player left; any other activity is
                    // simply closed.
                    if (activity instanceof RestGameActivity) {
                        ((RestGameActivity) activity).onLeaveGame();
                    } else {
                        activity.finish();
                    }
                }
            });
        }
    };

    /**
     * Completion of a move started by a second tap; the model already holds the move, so this only
     * redraws desc and either offers the next move or ends the turn.
     */
    protected CompleteListener fishkaAnimationListener = new CompleteListener() {
        @Override
        public void onComplete(List<Integer> moves) {
            gameStage.getFishkas().setDesc(desc);
            gameStage.getFishkas().hideAnimationFishka();

            if (isAnyMoveAvailable()) {
                availableForDrag = true;
                currentAvailable = getAvailable();
                setAvailableCells(currentAvailable);
            } else {
                onPlayerDidMove();
            }
        }
    };

    /**
     * Builds its Handler on the calling thread, so it must be constructed on a thread with a
     * Looper.
     */
    public GameController(Resources resources) {
        this.resources = resources;
        selectedPoint = new PointF();
        rect = new RectF();
        dices = new int[4]; //4 dice cause move can be doubled
        backupDices = new int[4]; //4 dice cause move can be doubled
        state = GAME_STATE_WAIT;

        // Array size fixes the cell layout described on the desc field; DescUtils and Rules index
        // it the same way.
        desc = new int[28];

        tempDesc = new int[28];
        backupDesc = new int[28];

        selectedCell = -1;
        draggingCell = -1;
        random = new Random();

        allowCells = new ArrayList<>();
        denyCells = new ArrayList<>();
        invAllowCells = new ArrayList<>();
        invDenyCells = new ArrayList<>();
        uiHandler = new Handler();
        Timber.i(this + " constructor.");
    }

    /**
     * Must be called before any touch input or move, since those methods use gameStage without
     * null checks; the stage button hides itself before handing control to onButtonClicked.
     */
    public void setGameStage(GameStage gameStage) {
        this.gameStage = gameStage;
        gameStage.getFishkas().setDesc(desc);
        gameStage.setButtonListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                gameStage.hideButton();
                onButtonClicked();
            }
        });
        isHints = PreferenceUtils.get().isHints();
        gameStage.setHint(isHints);
        gameStage.setInvertedPosition(isInverted());
    }

    /**
     * Starts in the dispute state with white active; the start position is copied into the
     * existing desc array, so its reference does not change.
     */
    public void newGame() {
        state = GAME_STATE_DISPUTE;
        availableForDrag = false;
        currentColor = WHITE;
        selectedCell = -1;
        System.arraycopy(DescUtils.START_DESC, 0, desc, 0, desc.length);
        if (gameStage != null) {
            gameStage.reset();
            gameStage.getFishkas().setDesc(desc);
        }
        playerMoves.clear();
        Timber.i("New Game.");
    }

    protected void clearDices() {
        Arrays.fill(dices, 0);
    }

    public int getState() {
        return state;
    }

    /**
     * Applies one move to desc: a lone opposing piece on the target (value 1 or -1) is hit and
     * sent to its bar, otherwise the count grows away from zero in the mover's sign.
     */
    protected void makeMoveOnDesc(int from, int to, boolean addToAnimationList) {
        minusGamePiece(desc, from);
        if (isWhiteActive()) {
            // A white move to home 26 takes the else branch and simply increments that count.
            if (desc[to] == -1) { //Hit
                desc[to] = 1;
                desc[25]++;//hit black fishka goes to its bar
            } else {
                desc[to]++;
            }
        } else {//Black putting desk
            // Black targets are only board cells or home 27; any other target leaves desc
            // unchanged apart from the removed piece.
            if (to < 24) {
                if (desc[to] == 1) { //hit
                    desc[to] = -1;
                    desc[24]++;//hit white fishka goes to its bar
                } else {
                    desc[to]--;
                }
            } else if (to == 27) {//put in home
                desc[to]++;
            }
        }
        // Pushes the dice to the stage here because callers run removeDices first, so the stage
        // shows the dice left after this move.
        gameStage.setDiceValues(dices);
        // playerMoves grows by one from,to pair per move.
        if (addToAnimationList) {
            playerMoves.add(from);
            playerMoves.add(to);
        }
        Timber.i("makeMoveOnDesc " + from + " -> " + to + "  " + Arrays.toString(desc));
        refreshScore();
    }

    /**
     * Bar and home counts are positive for both colours, so a black piece leaving bar 25 is
     * decremented, while leaving a board cell moves its negative count toward zero.
     */
    private void minusGamePiece(int descToHandle[], int from) {
        if (isWhiteActive()) {
            descToHandle[from]--;
        } else if (from == 25) {
            descToHandle[from]--;
        } else {
            descToHandle[from]++;
        }
    }

    /**
     * Animates a move and applies it to the desc; the listener is called when the animation completes
     */
    protected void startFishkasWithAnimation(int from, int to, CompleteListener animationCompliteListener, List<Integer> fishkasInfo) {
        // The display gets a board without the moving piece so it is not drawn at its origin while
        // the animated copy travels; desc and the dice are updated at once, before the animation
        // ends.
        System.arraycopy(desc, 0, tempDesc, 0, desc.length);
        minusGamePiece(tempDesc, from);
        gameStage.getFishkas().setDesc(tempDesc);
        gameStage.getFishkas().startFishkaAnimation(from, to, animationCompliteListener, fishkasInfo, currentColor);
        removeDices(getMoveDelta(from, to));
        makeMoveOnDesc(from, to, true);
    }

    /**
     * Starts the chained playback driven by fishkaAnimationComplete; an empty or null list ends at
     * once through onFishkaAnimationEnded.
     */
    protected void startFishkasWithAnimation(List<Integer> fishkasInfo) {
        if (fishkasInfo == null || fishkasInfo.size() == 0) {
            onFishkaAnimationEnded();
        } else {
            int from = fishkasInfo.get(0);
            int to = fishkasInfo.get(1);
            System.arraycopy(desc, 0, tempDesc, 0, desc.length);
            minusGamePiece(tempDesc, from);
            gameStage.getFishkas().setDesc(tempDesc);
            gameStage.getFishkas().startFishkaAnimation(from, to, fishkaAnimationComplete, fishkasInfo, currentColor);
            removeDices(getMoveDelta(from, to));
            makeMoveOnDesc(from, to, true);
        }
    }

    /**
     * First tap selects a piece of the active colour and returns true; a second tap on an allowed
     * cell starts an animated move, and any second tap clears the selection.
     */
    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        if (!availableForDrag) {
            return false;
        }
        if (draggingCell != -1) { // Prohibit move by second player finger
            return true;
        }

        // The tap point is kept for the drag threshold, and targets are limited to moves from the
        // picked cell.
        if (selectedCell == -1) {
            if ((selectedCell = DescUtils.findFishkaCellByClickXY(x, y, currentColor, desc, isInverted())) > -1) {
                selectedPoint.set(x, y);
                currentAvailable = getAllCellsAvailableFrom(selectedCell);
                return true;
            }
        } else { // Cell already selected
            int cell = DescUtils.getTriangleCellNoByXY(x, y, isInverted());
            // The move tree is advanced after the animation starts; the completion listener reads
            // it again to decide whether another move remains.
            if (cell != -1 && currentAvailable.contains(cell)) {
                availableForDrag = false; //Prohibit move by second player finger
                startFishkasWithAnimation(selectedCell, cell, fishkaAnimationListener, null);
                gameStage.getBackground().clearTriangles();
                setAvailableCells(Collections.emptySet());
                moveTree.makeMove(selectedCell, cell);
            }
            selectedCell = -1;
            gameStage.getFishkas().removeSelected();
            currentAvailable = getAvailable();
        }
        return false;
    }

    /**
     * Turns a press on a selected piece into a drag and tracks it, highlighting the hovered cell
     * as allowed or denied.
     */
    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!availableForDrag) {
            return false;
        }
        if (selectedCell == -1) {
            return false;
        }
        int tolerance = 3;
        // The drag starts only after a move of more than a third of a piece width on either axis;
        // with widthFishka 90 that is more than 30 pixels.
        int dragStartJitterValue = DescUtils.widthFishka / tolerance;
        if (draggingCell == -1) {
            if (Math.abs(selectedPoint.x - x) > dragStartJitterValue || Math.abs(selectedPoint.y - y) > dragStartJitterValue) {
                draggingCell = selectedCell;
                //Remove the dragged fishka from the desk while dragging
                System.arraycopy(desc, 0, tempDesc, 0, desc.length);
                // One piece is removed from the display board in the direction of its sign, so the
                // dragged piece is not also drawn at its cell.
                if (desc[draggingCell] > 0) {
                    tempDesc[draggingCell]--;
                } else {
                    tempDesc[draggingCell]++;
                }
                // Drag colour 0 is white: a positive count that is not the black bar 25; anything
                // else is drawn black.
                gameStage.getFishkas().setDragging(desc[selectedCell] > 0 && selectedCell != 25 ? 0 : 1);
                gameStage.getFishkas().setDesc(tempDesc);
                setAvailableCells(currentAvailable);
            }
        }
        if (draggingCell != -1) {
            // The drag point's y is flipped against DescUtils.height to match the stage's
            // coordinates.
            gameStage.getFishkas().updateDragCoord(x, DescUtils.height - y);
            int index = DescUtils.getTriangleCellNoByXY(x, y, isInverted());
            // Cells 26 and 27 are the homes, so hovering them shows the bear-off area.
            boolean isThrowOut = index == 27 || index == 26;
            gameStage.getFishkas().setThrowOutRect(isThrowOut);
            // Hovering nothing or the start cell clears the highlight; otherwise only the hovered
            // cell is marked.
            if (index != -1 && index != draggingCell) {
                denyCells.clear();
                allowCells.clear();
                if (currentAvailable.contains(index)) {
                    allowCells.add(index);
                } else {
                    denyCells.add(index);
                }

                setTrianglesToView();
            } else {
                gameStage.getBackground().clearTriangles();
            }
        }

        return true;
    }

    /**
     * Release either finishes a tap-selection, showing targets, or drops a drag, applying the move
     * only if the drop cell is allowed; always returns false.
     */
    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!availableForDrag) {
            return false;
        }
        if (selectedCell != -1) { //we have selected cell
            // A release without a drag keeps the piece selected; triangles are only drawn when
            // hints are on.
            if (draggingCell == -1) {
                gameStage.getFishkas().setSelected(selectedCell);
                setAvailableCells(currentAvailable);
                allowCells.clear();
                denyCells.clear();
                allowCells.addAll(currentAvailable);
                if (isHints) {
                    setTrianglesToView();
                }
            } else { // we are draggin
                // A drop on a cell not in currentAvailable changes nothing; the piece returns
                // because desc is redrawn below.
                int index = DescUtils.getTriangleCellNoByXY(x, y, isInverted());
                if (index != -1) {
                    if (currentAvailable.contains(index)) {
                        removeDices(getMoveDelta(selectedCell, index));
                        makeMoveOnDesc(selectedCell, index, true);
                        moveTree.makeMove(selectedCell, index);
                        SoundManager.playPlaced();
                        if (isAnyMoveAvailable()) {
                            availableForDrag = true;
                            currentAvailable = getAvailable();
                            setAvailableCells(currentAvailable);
                        } else {
                            onPlayerDidMove();
                        }
                    }
                }

                // Drag state is reset and desc redrawn whether or not the drop was applied.
                gameStage.getFishkas().removeDragging();
                draggingCell = -1;
                selectedCell = -1;
                gameStage.getFishkas().setDesc(desc);
                setAvailableCells(getAvailable());
                gameStage.getBackground().clearTriangles();
            }

        } else {
            setAvailableCells(getAvailable());
            gameStage.getFishkas().setThrowOutRect(false);
            gameStage.getFishkas().removeDragging();
            gameStage.getFishkas().removeSelected();
            selectedCell = -1;
            gameStage.getBackground().clearTriangles();
        }

        return false;
    }

    //internal all moves
    protected void obtainAvailable() {
        // Recomputes every legal sequence for the current dice and rebuilds the move tree,
        // dropping the record of moves played this turn.
        playerMoves.clear();
        if (isWhiteActive()) {
            rawMoves = Rules.getAllMovesAvailable(desc, dices);
        } else {//make convertation to white tools
            // Rules works from white's side, so for black the board is mirrored into tempDesc and
            // each returned cell is mapped back with convertToBlack.
            DescUtils.convertDescFromBlackToWhite(desc, tempDesc);
            rawMoves = Rules.getAllMovesAvailable(tempDesc, dices);
            //Converting rawMoves to black tools
            if (rawMoves != null && rawMoves.length > 0) {
                for (int i = 0; i < rawMoves.length; i += 8) {
                    for (int k = 0; k < 8; k += 2) {
                        // The 0,0 end marker is tested before conversion, so it stays 0,0 and
                        // constructMoveTree still stops on it.
                        if (rawMoves[i + k] == 0 && rawMoves[i + k + 1] == 0) {
                            break;
                        }
                        rawMoves[i + k] = convertToBlack(rawMoves[i + k]);
                        rawMoves[i + k + 1] = convertToBlack(rawMoves[i + k + 1]);
                    }
                }
            }
        }
        Timber.d("RAW:\n" + Arrays.toString(rawMoves));
        constructMoveTree();
    }

    //returns moves range from specific cell
    public Set<Integer> getAllCellsAvailableFrom(int cell) {
        return moveTree.getAvailableFrom(cell);
    }

    //returns next moves set
    public Set<Integer> getAvailable() {
        return moveTree.getAllAvailable();
    }

    public boolean isAnyMoveAvailable() {
        return moveTree.isAnyMovesAvailable();
    }

    public boolean isAvailableCells(int from, int to) {
        return moveTree.isCellAvailable(from, to);
    }

    /**
     * Turns each 8-int group into one from,to list for the tree; trailing ints that do not fill a
     * group are ignored.
     */
    private void constructMoveTree() {
        moveTree.clear();
        if (rawMoves == null) {
            return;
        }
        int size = rawMoves.length / 8; // up to 4 turns, up to 2 moves in each turn
        ArrayList<Integer> list = new ArrayList<>(8);
        for (int i = 0; i < size; i++) {
            list.clear();
            for(int k = 0; k < 4; k++) { // 4 moves up to via four dices
                int from = rawMoves[i*8+k*2];
                int to = rawMoves[i*8+k*2+1];
                // A group 0,5,5,8,0,0,0,0 yields the list 0,5,5,8; a group starting with 0,0 adds
                // nothing.
                if (from == 0 && to == 0) break;
                list.add(from);
                list.add(to);
            }
            if (list.size() > 0) {
                moveTree.addMove(list);
            }
        }
    }

    //1 - 6
    protected int generateDice() {
        return random.nextInt(6) + 1;
    }

    void printState() {
        Timber.i("state:" + Arrays.toString(desc) + "\n dices:" + Arrays.toString(dices) + " state:" + state + "  currentColor:" + getCurrentColor());
    }

    /**
     * Marks the start of a turn: the board snapshot taken here is what cancelMoves restores.
     */
    protected void onNewTurnStarted() {
        playerMoves.clear();
        System.arraycopy(desc, 0, backupDesc, 0, desc.length);
        switch (state) {
            // During the dispute only the active colour's die is cleared, since each side rolls
            // one die; in play all four slots are cleared.
            case GAME_STATE_DISPUTE:
                dices[currentColor] = 0;
                break;
            case GAME_STATE_GAME:
                Arrays.fill(dices, 0);
                break;
        }
        refreshScore();
    }

    /**
     * White gets no active button and black both flags set, while the dice button is enabled.
     */
    void setActiveButton() {
        if (isButton) {
            if (isWhiteActive()) {
                gameStage.setActiveButton(false, false);
            } else {
                gameStage.setActiveButton(true, true);
            }
        }
    }


    /**
     * Distance covered by a move; bar cells (24, 25) and home cells (26, 27) are mapped to the board edges
     */
    protected int getMoveDelta(int from, int to) {
        // White runs from low cells to high with bar 24 as -1 and home 26 as 24: bar to cell 4 is
        // 4-(-1)=5 and cell 20 to home is 24-20=4; black mirrors this, so bar 25 to cell 19 is
        // 24-19=5 and cell 3 to home 27 is 3-(-1)=4.
        if (isWhiteActive()) {
            return (to == 26 ? 24 : to) - (from == 24 ? -1 : from);
        } else {
            return (from == 25 ? 24 : from) - (to == 27 ? -1 : to);
        }
    }

    /**
     * Remove the dices used by a move
     *
     * @param info move distance
     */

    protected void removeDices(int info) {
        // A combined move whose distance equals the sum of both dice is checked first and clears
        // both. With 3 and 5, a distance of 8 clears both, 5 clears only dices[1], and a shorter
        // distance matching neither (bearing off with a higher die) clears the smaller die that
        // covers it.
        if (dices[0] != dices[1]) { //Not dublicat
            if (dices[0] + dices[1] == info) { //removed two dices
                dices[0] = 0;
                dices[1] = 0;
            } else if (dices[0] == info) {
                dices[0] = 0;
            } else if (dices[1] == info) {
                dices[1] = 0;
            } else if (dices[0] > info && (dices[1] < info || dices[0] < dices[1])) {
                dices[0] = 0;
            } else if (dices[1] > info) {
                dices[1] = 0;
            }
        } else {//Dublicat case
            // Doubles are used from slot 3 down until the distance is covered: with four 4s a
            // distance of 8 clears slots 3 and 2 and leaves 4,4,0,0. Once one die remains, as in
            // 4,0,0,0, the non-double branch runs and the sum test clears it.
            for (int i = 3; i >= 0; i--) {
                if (dices[i] > 0 && info > 0) {
                    info -= dices[i];
                    dices[i] = 0;
                }
            }
        }
    }

    public boolean isWhiteActive() {
        return currentColor == WHITE;
    }

    public boolean isBlackActive() {
        return currentColor == BLACK;
    }

    protected void generateDices() {
        dices[0] = generateDice();
        dices[1] = generateDice();
        // For non-doubles, slots 2 and 3 are not written, so they must already be zero. In the
        // game state, onNewTurnStarted zeroes all four (BluetoothController's on the server).
        if (dices[0] == dices[1]) {//dublicate
            dices[2] = dices[0];
            dices[3] = dices[0];
        }
    }

    /**
     * Throw dices with animation
     */
    protected void throwDices() {
        throwDices(isBlackActive());
    }

    /**
     * The dice are copied to backupDices before the roll animation, so cancelMoves can restore the
     * full roll after moves.
     */
    protected void throwDices(boolean black) {
        System.arraycopy(dices, 0, backupDices, 0, dices.length);
        Timber.d("throwDices %d, %d", dices[0], dices[1]);
        PreferenceUtils.get().saveDices(dices[0], dices[1]);
        gameStage.throwDices(dices[0], dices[1], false, black, onDicesRollOverListener);
    }

    protected void throwDice() {
        throwDice(isBlackActive());
    }

    /**
     * The slot i picks the stat value and the black flag, while the value shown is the active
     * colour's die.
     */
    protected void throwDice(int i) {
        System.arraycopy(dices, 0, backupDices, 0, dices.length);
        Timber.i("throwDicea %d", dices[i]);
        PreferenceUtils.get().saveDiceStat(dices[i]);
        gameStage.throwDice(dices[currentColor], false, i == 1, onDiceRollOverListener);
    }

    protected void throwDice(boolean black) {
        System.arraycopy(dices, 0, backupDices, 0, dices.length);
        Timber.i("throwDicea %d", dices[currentColor]);
        PreferenceUtils.get().saveDiceStat(dices[currentColor]);
        gameStage.throwDice(dices[currentColor], false, black, onDiceRollOverListener);
    }

    /**
     * Stores the board, both backups, the dice, raw moves, colour, state and played moves; the
     * move tree itself is not stored and is rebuilt from rawMoves on restore.
     */
    public void saveState(Bundle outState) {
        Timber.i("saveState state:%d current:%d dices:%s", state, currentColor, Arrays.toString(dices));
        outState.putIntArray(KEY_DESC, desc);
        outState.putIntArray(KEY_BACKUP_DESC, backupDesc);
        outState.putIntArray(KEY_DICES, dices);
        outState.putIntArray(KEY_BACKUP_DICES, backupDices);
        outState.putIntArray(KEY_RAW_MOVES, rawMoves);
        outState.putInt(KEY_CURRENT_ACTIVE, currentColor);
        outState.putInt(KEY_STATE, state);
        outState.putIntegerArrayList(KEY_PLAYER_MOVES, playerMoves);
    }

    /**
     * Restore our dices
     */
    public void restoreState(Bundle savedInstanceState) {
        // A bundle without the board key leaves all state unchanged.
        if (!savedInstanceState.containsKey(KEY_DESC)) {
            return;
        }
        // The arrays are replaced by the bundle's arrays rather than copied into the existing
        // ones.
        desc = savedInstanceState.getIntArray(KEY_DESC);
        backupDesc = savedInstanceState.getIntArray(KEY_BACKUP_DESC);
        dices = savedInstanceState.getIntArray(KEY_DICES);
        backupDices = savedInstanceState.getIntArray(KEY_BACKUP_DICES);
        rawMoves = savedInstanceState.getIntArray(KEY_RAW_MOVES);
        constructMoveTree();
        currentColor = savedInstanceState.getInt(KEY_CURRENT_ACTIVE);
        state = savedInstanceState.getInt(KEY_STATE);
        playerMoves = savedInstanceState.getIntegerArrayList(KEY_PLAYER_MOVES);

        Timber.i("restoreState: %s", savedInstanceState);
    }

    /**
     * @return true if game in progress
     */
    public boolean isGameState() {
        return state == GAME_STATE_GAME;
    }

    /**
     * Undoes the moves of this turn; returns false when input is closed, the game is over or the
     * board still equals the turn-start snapshot.
     */
    public boolean cancelMoves() {
        if (!availableForDrag || state == GAME_STATE_GAME_OVER) {
            return false;
        }
        if (Arrays.equals(backupDesc, desc)) {
            return false;
        }
        selectedCell = -1;
        draggingCell = -1;
        System.arraycopy(backupDesc, 0, desc, 0, desc.length);
        // backupDices holds the dice as thrown, so all dice used this turn come back.
        System.arraycopy(backupDices, 0, dices, 0, dices.length);

        gameStage.getFishkas().hideAnimationFishka();
        gameStage.getFishkas().removeDragging();
        gameStage.getFishkas().removeSelected();
        gameStage.getFishkas().setDesc(desc);
        gameStage.setDiceValues(dices);
        playerMoves.clear();
        moveTree.cancelMoves();
        currentAvailable = getAvailable();
        setAvailableCells(currentAvailable);
        refreshScore();

        return true;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Re-reads preferences and pushes the blocking rule to Rules before any new move calculation.
     */
    public void onResume() {
        isButton = PreferenceUtils.get().isDiceButton();
        boolean isHintsWas = isHints;
        isHints = PreferenceUtils.get().isHints();
        Rules.setBlockingRule(getBlockingRule());
        if (gameStage != null) {
            gameStage.setInvertedPosition(isInverted());
            gameStage.setHint(isHints);
            gameStage.getFishkas().setAvailableOnBorder(PreferenceUtils.get().isAvailableOnBorder());
            // Only a change of the hints setting during the player's move redraws highlights:
            // turning on shows the stored targets, turning off clears cells and triangles.
            if (isHints != isHintsWas && availableForDrag) {
                if (isHints) {
                    if (currentAvailable != null) {
                        setAvailableCells(currentAvailable);
                        if (selectedCell != -1 && allowCells != null && !allowCells.isEmpty()) {
                            setTrianglesToView();
                        }
                    } else {
                        setAvailableCells(moveTree.getAllAvailable());
                    }
                } else {
                    setAvailableCells(Collections.emptyList());
                    gameStage.getBackground().clearTriangles();
                }
            }

        }
    }

    /**
     * The blocking preference is passed to Rules as 1 when on and 0 when off.
     */
    protected int getBlockingRule() {
        return PreferenceUtils.get().isBlockingRule() ? 1 : 0;
    }

    protected void setTrianglesToView() {
        if (gameStage != null) {
            gameStage.getBackground().setInverted(isInverted());
        }
        setTrianglesToGameStage(allowCells, denyCells);
    }

    protected void setTrianglesToGameStage(List<Integer> allowCells, List<Integer> denyCells) {
        gameStage.getBackground().setTriangles(allowCells, denyCells);
    }

    /**
     * out is cleared first, so src and out must be different lists.
     */
    public void invertCells(List<Integer> src, List<Integer> out) {
        out.clear();
        for (int i = 0; i < src.size(); i++) {
            out.add(DescUtils.invertCell(src.get(i)));
        }
    }

    /**
     * The base controller never inverts the board; every inversion check in this class goes
     * through this method.
     */
    public boolean isInverted() {
        return false;
    }

    /**
     * An unfinished drag is dropped without applying a move, and the board view returns to desc.
     */
    public void onPause() {
        if (draggingCell != -1) { //we are draggin
            gameStage.getFishkas().removeDragging();
            draggingCell = -1;
            selectedCell = -1;
            gameStage.getFishkas().setDesc(desc);
            setAvailableCells(getAvailable());
            gameStage.getBackground().clearTriangles();
        }
    }

    /**
     * A restart goes back to the dispute and takes a fresh turn snapshot.
     */
    public void restartGame() {
        newGame();
        onNewTurnStarted();
    }

    public void setStatusBar(StatusBar statusBar) {
        this.statusBar = statusBar;
        refreshScore();
    }

    public int getCurrentColor() {
        return currentColor;
    }

    /**
     * Also moves the status bar's active marker when a status bar is set.
     */
    void setCurrentColor(int currentColor) {
        Timber.i("setCurrentColor %s", currentColor == WHITE ? "WHITE" : "BLACK");
        this.currentColor = currentColor;
        if (statusBar != null) {
            statusBar.setActive(currentColor);
        }
    }

    void setAvailableCells(Collection<Integer> collection) {
        Timber.d("setAvailableCells: %s", collection);
        // With hints off only an empty collection is passed on, so highlights can still be cleared
        // but never shown.
        if (isHints || collection.isEmpty()) {
            gameStage.getFishkas().setAvailableCells(collection);
        }
    }

    void updateDescInView(int[] desc) {
        Timber.d("updateDescInView: %s", Arrays.toString(desc));
        if (gameStage != null) {
            gameStage.getFishkas().isInverted(isInverted());
            gameStage.getFishkas().setDesc(desc);
        }
    }

    void hideAnimationFishka() {
        gameStage.getFishkas().hideAnimationFishka();
    }

    /**
     * The dialog is posted to the libGDX render thread, while the sound plays at once on the
     * calling thread: winner sound when isWhite is true, loser sound otherwise.
     */
    void showGameOver(boolean isWhite, String title, String subtitle, String winner, boolean hint, GameOverListener gameOverListener) {
        Gdx.app.postRunnable(() -> gameStage.showGameOver(isWhite, title, subtitle, winner, hint, gameOverListener));
        if (isWhite) {
            SoundManager.playWinner();
        } else {
            SoundManager.playLoser();
        }
    }

    public void hideGameOver() {
        gameStage.hideGameOver();
    }

    /**
     * The second flag sent to the stage follows the active colour; with the dice button off,
     * onButtonClicked runs at once so the turn goes on without a tap.
     */
    void setActiveButton(boolean isActiveFirstPlayer, boolean isActiveSecondPlayer) {
        Timber.d("setActiveButton isbutton: %s", isButton);
        if (isButton) {
            gameStage.setActiveButton(false, !isWhiteActive());
        } else {
            onButtonClicked();
        }
    }

    void startFlashShadowAnimation(int i) {
        gameStage.getFishkas().startFlashShadowAnimation(i);
    }

    void showFlashCenterMessage(String msg) {
        gameStage.showFlashCenterMessage(msg);
    }

    void setStaticDice(boolean visible, int i) {
        gameStage.setDice(visible, i);
    }

    void setDiceValuesToStage(int[] dices) {
        gameStage.setDiceValues(dices);
    }

    /**
     * Set dices with normalisation.
     *
     * @param dice1 dice1
     * @param dice2 dice2
     */
    protected void setDicesValues(int dice1, int dice2) {
        dices[0] = dice1;
        dices[1] = dice2;
        // A double fills all four slots; otherwise slots 2 and 3 are zeroed so removeDices and
        // Rules see only two dice.
        if (dice1 == dice2) {
            dices[2] = dice1;
            dices[3] = dice1;
        } else {
            dices[2] = 0;
            dices[3] = 0;
        }
    }

    void setStaticDices(boolean visible, int i, int i1) {
        gameStage.setDices(visible, i, i1);
    }

    public void setStaticMessage(String s) {
        if (gameStage != null) {
            gameStage.setStaticMessage(s);
            Gdx.graphics.requestRendering();
        }
    }

    public void showIngameAchieves(List<Achievement> achievements) {
        gameStage.showIngameAchievements(achievements);
    }

    public void showGameOverAchieves(List<Achievement> achievements) {
        gameStage.showEndgameAchievements(achievements);
    }

    protected void setGameState(int gameState) {
        Timber.d("setGameState:" + gameState);
        state = gameState;
    }

    protected int getGameState() {
        return state;
    }

    public boolean isGameOverState() {
        return state == GAME_STATE_GAME_OVER;
    }

    /**
     * Computes each side's pip count: a white piece on cell i counts 24-i and a black one i+1, so
     * cell 0 is 24 pips for white and 1 for black, and a piece on the bar counts 25.
     */
    public void refreshScore() {
        if (statusBar == null) {
            return;
        }
        Timber.d("refreshScore");
        int white = 0;
        int black = 0;
        white = desc[24] * 25;//bar
        black = desc[25] * 25;//bar
        for (int i = 0; i < 24; i++) {
            //Count desc state for white side
            if (desc[i] > 0) {//Only for white
                white += desc[i] * (24 - i);
            } else if (desc[i] < 0) {//Only for black
                black += (-desc[i]) * (i + 1);
            }
        }
        int finalWhite = white;
        int finalBlack = black;
        // The totals are copied to final locals and posted to the handler's thread, since the
        // status bar is an Android view.
        uiHandler.post(() -> {
            statusBar.setScore(WHITE, finalWhite);
            statusBar.setScore(BLACK, finalBlack);
        });
    }

    public void resumeGame() {
        if (gameStage != null) {
            gameStage.setStaticMessage("");
        }
    }

    /**
     * draw pause
     */
    public void pauseGame(String msg) {
        if (gameStage != null) {
            gameStage.setStaticMessage(msg);
        }
    }

    /**
     * Convert from white render to black
     *
     * @param value white render value
     */
    protected static int convertToBlack(int value) {
        // Mirrors a white-side value to black: cell 0 becomes 23 and cell 5 becomes 18, white bar
        // 24 becomes 25 and white home 26 becomes 27; 25, 27 and anything above return 0.
        if (value < 24) { //cell index
            return 23 - value;
        } else if (value == 24) { //white bar
            return 25;
        } else if (value == 26) { //white thrownout
            return 27;
        } else {
            return 0;
        }
    }

    public void destruct() {
    }

    /**
     * Called when a single die stops rolling.
     */
    public abstract void onDiceRollEnded();

    /**
     * Called when a pair of dice stops rolling.
     */
    public abstract void onDicesRollEnded();

    /**
     * Called after a chained playback ends or when it is given an empty list; does nothing here.
     */
    protected void onFishkaAnimationEnded() {
    }

    /**
     * Called from the stage's dice button, or directly by setActiveButton when that button is
     * turned off.
     */
    public abstract void onButtonClicked();

    /**
     * Called when a drop or animated move leaves no legal move in the tree.
     */
    public abstract void onPlayerDidMove();

    public abstract void onViewCreated();

    /**
     * Actions offered by the game-over screen.
     */
    public interface GameOverListener {
        void onRestart();

        void onMainMenu();
    }
}
