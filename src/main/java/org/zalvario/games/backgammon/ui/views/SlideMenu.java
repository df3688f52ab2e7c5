/*
 * Drawer that slides along X over its parent, built from an inflated layout with a narrow holder
 * tab and a wider body of buttons. Open means translationX 0; closed means closedX, a negative
 * offset that leaves the holder plus one pixel on screen. The first global layout with a measured
 * body computes closedX, snaps the menu closed and paints the body background, so the hide and
 * drag math are only correct after it. Taps toggle the state, horizontal drags move the menu with
 * the finger, and a release settles it by distance and speed. Each button forwards to the listener
 * and closes the menu.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.utils.Utils;

/**
 * Menu that slides in horizontally; only its holder stays visible while closed.
 */

public class SlideMenu extends LinearLayout {

    public static final String TAG = "SlideMenu";

    private static final int ANIMATION_DURATION_MILLIS = 300;
    /**
     * Used for the show and hide calls; the drag release uses the decelerating interpolator below.
     */
    private Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private Interpolator interpolator = new DecelerateInterpolator();

    private boolean isDraging;
    private int downX,downY;
    private View holderView, bodyView;
    private VelocityTracker velocityTracker;
    /**
     * Stays 0 until the first layout pass. Example: width 300 and holder 40 give -300 + 40 + 1 =
     * -259, leaving 41 px visible.
     */
    private float closedX;
    private SlideMenuListener listener;
    /**
     * Target state, set before an animation starts, so isOpen already reports the new state while
     * the menu is still moving.
     */
    private boolean opened;
    /**
     * System touch slop in pixels; horizontal movement must exceed it before a gesture counts as a
     * drag.
     */
    private float dragThreshold;

    public SlideMenu(Context context) {
        super(context);
        init();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dragThreshold = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The params are built for a FrameLayout parent: wrap content and vertically centred.
        params.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(params);
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.game_slide_menu, this);
        holderView = findViewById(R.id.game_slide_menu_holder);
        bodyView = findViewById(R.id.game_slide_menu_body);
        velocityTracker = VelocityTracker.obtain();

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Waits for a measured body, since closedX depends on the width and
                // createSlideMenuBackground throws on a zero size. The listener removes itself, so
                // this runs once.
                if (bodyView.getWidth() != 0 && bodyView.getHeight() != 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    closedX = -getWidth() + getWidthHolder() + 1;
                    hide(true);
                    setBackgroundToBody();
                }
            }
        });

        findViewById(R.id.slide_menu_button_cancel).setOnClickListener((view) -> onCancel());
        findViewById(R.id.slide_menu_button_new_game).setOnClickListener((view) -> onNewGame());
        findViewById(R.id.slide_menu_button_statistic).setOnClickListener((view) -> onStatistic());
        findViewById(R.id.slide_menu_button_settings).setOnClickListener((view) -> onSettings());
        findViewById(R.id.slide_menu_button_report).setOnClickListener((view) -> onReport());
        findViewById(R.id.slide_menu_button_exit).setOnClickListener((view) -> onExitGame());
        findViewById(R.id.slide_menu_button_giveup).setOnClickListener((view) -> onGiveUp());
    }

    public void hideNewGameOption() {
        findViewById(R.id.slide_menu_button_new_game).setVisibility(GONE);
    }

    public void showNewGameOption() {
        findViewById(R.id.slide_menu_button_new_game).setVisibility(VISIBLE);
    }

    public void showAchievesButton() {
        Button achButton = findViewById(R.id.slide_menu_button_achieves);
        achButton.setVisibility(VISIBLE);
        achButton.setOnClickListener((view) -> onAchieves());
    }

    private void setBackgroundToBody() {
        Bitmap bitmap = createSlideMenuBackground(getResources(), bodyView.getWidth(), bodyView.getHeight());
        Drawable droid = new BitmapDrawable(getResources(), bitmap);
        Utils.setBackgroundSDKIndepented(bodyView, droid);
    }

    public void hide(boolean animated) {
        opened = false;
        if (animated) {
            animate().setInterpolator(INTERPOLATOR).setDuration(ANIMATION_DURATION_MILLIS).translationX(closedX);
        } else {
            setTranslationX(closedX);
        }
    }

    public void show(boolean animated) {
        opened = true;
        if (animated) {
            animate().setInterpolator(INTERPOLATOR).setDuration(ANIMATION_DURATION_MILLIS).translationX(0);
        } else {
            setTranslationX(0f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen X is used because the view moves under the finger while dragging, which would
        // shift view-local coordinates.
        int x = (int) event.getRawX() ;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on the down means this view receives no later events of that
                // gesture.
                if (checkOutSide(event)) return false;
                downX = x;
                downY = (int) event.getRawY();
                isDraging = false;
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                velocityTracker.addMovement(event);
                if (!isDraging) {
                    if (Math.abs(x - downX) > dragThreshold) {
                        isDraging = true;
                        if (listener != null) listener.onDragStart();
                    }
                }
                if (isDraging) {
                    onDrag(x - downX);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                if (isDraging) {
                    if (listener != null) listener.onDragEnd();
                    // Units of 300 give a velocity in pixels per 300 ms, the same scale as the
                    // animation duration used in onDragOver.
                    velocityTracker.computeCurrentVelocity(ANIMATION_DURATION_MILLIS);
                    // x is the raw screen X of the release, which onDragOver compares with the
                    // menu width.
                    onDragOver(velocityTracker.getXVelocity(),x);
                }else if(!checkOutSide(event)) onClick();
                velocityTracker.recycle();
                break;
            }
        }
        return true;
    }

    /**
     * True for a touch in the holder's column but above or below the holder itself. Example: with
     * left 0, width 300 and holder 40, closed at -259, the column starts past -259 + 300 - 40 = 1
     * in parent X, so a local X of 270 (parent X 11) is inside it.
     */
    private boolean checkOutSide(MotionEvent event) {
        return (int) (event.getX() + getX()) > getTranslationX() + getWidth() - getWidthHolder() &&
                (event.getY() < holderView.getTop() || event.getY() > holderView.getBottom());
    }

    private void onDragOver(float v, int x) {
        if (opened){
            // stay open unless flung back fast enough or dragged past a third of the width
            if (!(3 * (-v) > x) && x >= getWidth() * 2/3) {
                int absDiffMillis = Math.max(v < 0 ? (getWidth() - x) * ANIMATION_DURATION_MILLIS / getWidth() : (int)((getWidth() - x) * ANIMATION_DURATION_MILLIS / v), 0);
                animate().setInterpolator(interpolator).setDuration(Math.min(absDiffMillis,ANIMATION_DURATION_MILLIS)).translationX(0);
                opened = true;
            }else{
                // When v is not negative and x is positive, the float division by 0 gives
                // Infinity, which casts to Integer.MAX_VALUE, so the close takes the full 300 ms.
                int absDiffMillis = Math.max(Math.min((int)(x* ANIMATION_DURATION_MILLIS / Math.max(-v, 0)), ANIMATION_DURATION_MILLIS),0);
                animate().setInterpolator(interpolator).setDuration(absDiffMillis).translationX(closedX);
                opened = false;
            }
        }else{
            // Example with width 300: a release at x 120 opens because 120 > 100. At x 80 it still
            // opens when v is at least 74, since 3 * 74 = 222 >= 220.
            if (3 * v >= getWidth() - x || x > getWidth()/3 ) {
                // A non-positive v reaches here through the distance test. With x below the width,
                // it gives Infinity the same way and so the full 300 ms.
                int absDiffMillis = Math.max(Math.min((int)((getWidth() - x)* ANIMATION_DURATION_MILLIS / Math.max(v, 0)), ANIMATION_DURATION_MILLIS),0);
                animate().setInterpolator(interpolator).setDuration(absDiffMillis).translationX(0);
                opened = true;
            }else{
                // A slow or rightward release scales the time by the distance already covered, x *
                // 300 / width; a leftward fling divides that distance by its speed.
                int absDiffMillis =  Math.max(0,v > 0 ? x* ANIMATION_DURATION_MILLIS / getWidth() : (int)(x* ANIMATION_DURATION_MILLIS / (-v)));
                animate().setInterpolator(interpolator).setDuration(Math.min(absDiffMillis,ANIMATION_DURATION_MILLIS)).translationX(closedX);
                opened = false;
            }
        }
    }

    private void onDrag(int dx) {
        // The drag starts from the open or closed offset, the latter without closedX's extra
        // pixel, and is clamped to that range. Example: width 300, holder 40, closed, dx 100 gives
        // -260 + 100 = -160.
        int x = (opened ? 0 : -getWidth() + getWidthHolder()) + dx;
        float pretransX = x <= 0 ? (x < -getWidth() + getWidthHolder() ? -getWidth() + getWidthHolder() : x) : 0;
        setTranslationX(pretransX);
    }

    private void onClick() {
        if (opened) {
            hide(true);
        } else {
            show(true);
        }
    }

    private void onCancel(){
        if (listener!=null){
            listener.onUndo();
        }
        hide(true);
    }

    private void onNewGame(){
        if (listener!=null){
            listener.onNewGame();
        }
        hide(true);
    }

    private void onStatistic() {
        if (listener!=null){
            listener.onStatistic();
        }
        hide(true);
    }

    private void onSettings() {
        if (listener!=null){
            listener.onSettings();
        }
        hide(true);
    }

    private void onGiveUp() {
        if (listener!=null){
            listener.onGiveUp();
        }
        hide(true);
    }

    private void onReport() {
        // Unlike the other buttons, this one closes the menu instantly, before the listener is
        // told.
        hide(false);
        if (listener!=null){
            listener.onReport();
        }
    }

    private void onExitGame() {
        if (listener!=null){
            listener.onExitGame();
        }
        hide(true);
    }

    private void onAchieves() {
        if (listener!=null){
            listener.onAchieves();
        }
        hide(true);
    }

    public boolean isOpen() {
        return opened;
    }

    /**
     * onDragStart and onDragEnd bracket a drag. onUndo comes from the cancel button, and the rest
     * come from the buttons of matching names.
     */
    public interface SlideMenuListener {
        void onDragStart();
        void onDragEnd();
        void onUndo();
        void onNewGame();
        void onStatistic();
        void onSettings();
        void onReport();
        void onExitGame();
        void onGiveUp();
        void onAchieves();
    }

    public void setListener(SlideMenuListener listener) {
        this.listener = listener;
    }

    private int getWidthHolder() {
        return holderView.getWidth();
    }

    /**
     * Paints tiles over the whole size, then a light panel inset by the margin with rounded
     * corners, then a 2 px outline around that panel. It throws IllegalArgumentException when
     * either size is 0.
     */
    public static Bitmap createSlideMenuBackground(Resources resources, int width, int height) {
        if (height==0 || width == 0) throw new IllegalArgumentException("width or height cant be 0!");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Drawable backgroundTiles = resources.getDrawable(R.drawable.slide_menu_back_tiles);
        backgroundTiles.setBounds(0, 0, width, height);
        Canvas canvas1 = new Canvas(bitmap);
        backgroundTiles.draw(canvas1);

        float radius = resources.getDimension(R.dimen.game_slide_menu_back_radius);
        float margin = resources.getDimension(R.dimen.game_slide_menu_light_back_margin);

        // Example: width 300 and margin 10 give an inner bitmap 280 wide; the int cast drops any
        // fraction.
        Bitmap bitmap1 = Bitmap.createBitmap((int)(width - 2*margin), (int)(height - 2*margin),
                Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap1);
        Drawable backgroundLight = resources.getDrawable(R.drawable.slide_white_menu);
        backgroundLight.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
        backgroundLight.draw(canvas2);

        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, bitmap1);
        drawable.setAntiAlias(true);
        drawable.setDither(true);

        drawable.setCornerRadius(radius);
        drawable.setBounds(0, 0, bitmap1.getWidth(), bitmap1.getHeight());
        // The translate places the panel at (margin, margin); restore returns the canvas to
        // untranslated coordinates for the outline.
        canvas1.save();
        canvas1.translate(margin, margin);
        drawable.draw(canvas1);
        canvas1.restore();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFE8C6AD);
        canvas1.drawRoundRect(new RectF(margin,margin,width - margin,height - margin),
                radius, radius, paint);

        return bitmap;
    }

    public void showGiveUp() {
        findViewById(R.id.slide_menu_button_giveup).setVisibility(VISIBLE);
    }

}
