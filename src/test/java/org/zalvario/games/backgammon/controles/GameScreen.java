package org.zalvario.games.backgammon.controles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.FontButton;
import org.zalvario.games.backgammon.graphics.GameOverLayer;
import org.zalvario.games.backgammon.graphics.desc.GameStage;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.AbstractGameActivity;
import org.zalvario.games.backgammon.ui.activities.StartActivity;
import org.zalvario.games.backgammon.ui.fragments.GameFragment;
import org.zalvario.games.backgammon.utils.DescUtils;

/** Drives a game screen by frames of the renderer stand-in and by touches on its game view. */
final class GameScreen {
    private final AbstractGameActivity activity;

    GameScreen(AbstractGameActivity activity) {
        this.activity = activity;
    }

    /** The game screen the start screen's play menu opens with the given button. */
    static <T extends AbstractGameActivity> T fromPlayMenu(Class<T> type, int button) {
        PreferenceUtils.get().setTermsAgreed(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_activity_button_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    GameController controller() {
        return activity.getGameController();
    }

    GameStage stage() {
        GameFragment fragment = (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gameFragment);
        return fragment.getGameViewAdapter().getGameStage();
    }

    /** Frames every 16 ms of looper time; the dice run on the wall clock, so real time passes too. */
    void until(BooleanSupplier condition, long maxWallMillis) {
        long end = System.currentTimeMillis() + maxWallMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The player's turn: dice thrown and legal moves known. */
    void untilPlayerMoves(int playerColor) {
        until(() -> controller().state == GameController.GAME_STATE_GAME && controller().availableForDrag
                && controller().getCurrentColor() == playerColor, 30000);
    }

    /** A cell of the side to move that has a legal move. */
    int movableCell() {
        for (int cell = 0; cell < 26; cell++) {
            if (!controller().getAllCellsAvailableFrom(cell).isEmpty()) return cell;
        }
        throw new AssertionError("no movable cell");
    }

    /** The top checker of a cell, in the game view's pixels. */
    float[] checkerXY(int cell) {
        int count = Math.abs(controller().desc[cell]);
        return new float[]{DescUtils.getXByNo(cell), DescUtils.getYByNo(cell, count, count - 1, controller().isInverted())};
    }

    /** The middle of a point, in the game view's pixels. */
    float[] pointXY(int cell) {
        android.graphics.RectF r = DescUtils.rectCells[cell];
        float y = controller().isInverted() ? DescUtils.height - r.centerY() : r.centerY();
        return new float[]{r.centerX(), y};
    }

    /** The dice button, when it is shown. */
    float[] diceButtonXY() {
        for (Actor actor : stage().getActors()) {
            if (actor.getClass() == Button.class && actor.isVisible()) {
                return new float[]{actor.getX() + actor.getWidth() / 2, DescUtils.height - actor.getY() - actor.getHeight() / 2};
            }
        }
        return null;
    }

    /** Confirms the dialog the screen asked (new game, exit). */
    void confirm() {
        ShadowDialog.getLatestDialog().findViewById(library.apai.mobi.woodui.R.id.wui_alert_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game-over layer's buttons by their texts, once it is shown. */
    Map<String, Actor> gameOverButtons() {
        Map<String, Actor> buttons = new LinkedHashMap<>();
        for (Actor layer : stage().getActors()) {
            if (!(layer instanceof GameOverLayer)) continue;
            for (Actor actor : ((GameOverLayer) layer).getChildren()) {
                if (actor instanceof FontButton) {
                    try {
                        Field text = FontButton.class.getDeclaredField("text");
                        text.setAccessible(true);
                        buttons.put((String) text.get(actor), actor);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        return buttons;
    }

    /** The texts of the game-over layer's ribbons and buttons, once it is shown. */
    List<String> gameOverTexts() {
        return new ArrayList<>(gameOverButtons().keySet());
    }

    int[] desc() {
        return controller().desc.clone();
    }

    void tap(float[] xy) {
        touch(MotionEvent.ACTION_DOWN, xy);
        touch(MotionEvent.ACTION_UP, xy);
    }

    void drag(float[] from, float[] to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, new float[]{(from[0] + to[0]) / 2, (from[1] + to[1]) / 2});
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    private void touch(int action, float[] xy) {
        GameFragment fragment = (GameFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gameFragment);
        View gameView = ((ViewGroup) fragment.getView()).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xy[0], xy[1], 0);
        gameView.dispatchTouchEvent(event);
        event.recycle();
    }
}
