/*
 * Bubble that shows one chat message at a time, placed right, left or centred in a RelativeLayout
 * parent. It fades in over 500 ms, stays for 3 s, then fades out and goes invisible. Its text
 * view, close button and layout params are looked up on the first addMessage, so by then the child
 * views must be inflated and the parent must be a RelativeLayout. Each new message cancels any
 * running fade and restarts the cycle.
 */
package org.zalvario.games.backgammon.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.utils.SimpleAnimateListener;

public class GameChatOverlay extends LinearLayout {

    /**
     * Set once the close button has a click listener, so show() does not wire it again.
     */
    boolean isHideButtonFound = false;
    private TextView textView;
    private ViewPropertyAnimator animator;
    private RelativeLayout.LayoutParams layoutParams;
    private int commonColor;
    private int systemColor;

    public GameChatOverlay(Context context) {
        super(context);
        init(context);
    }

    public GameChatOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameChatOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        commonColor = context.getResources().getColor(R.color.web_profile_text_color_brown);
        systemColor = context.getResources().getColor(R.color.web_profile_text_color_brown);
    }

    /**
     * toPosition 0 places the bubble on the right and 1 on the left; any other value centres it
     * with the system background and colour.
     */
    public void addMessage(ChatMessage message, int toPosition) {
        if (textView == null) {
            textView = findViewById(R.id.web_game_chat_text);
            isHideButtonFound = true;
            findViewById(R.id.web_game_chat_cancel).setOnClickListener(view -> hide());
            layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        }

        switch (toPosition) {
            case 0:
                setRight();
                textView.setTextColor(commonColor);
                break;

            case 1:
                setLeft();
                textView.setTextColor(commonColor);
                break;

            default:
                textView.setTextColor(systemColor);
                setCenter();
                break;
        }

        textView.setText(message.getSpanned());
        show();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    private void show() {
        if (!isHideButtonFound) {
            findViewById(R.id.web_game_chat_cancel).setOnClickListener(view -> hide());
            isHideButtonFound = true;
        }
        // The listener is cleared before cancelling because cancel still fires onAnimationEnd.
        // Without this, an old fade-in would schedule a fade-out, or an old fade-out would hide
        // the new message.
        if (animator != null) animator.setListener(null).cancel();
        setVisibility(VISIBLE);
        // Starting from alpha 0 makes every message fade in, even when the previous one was fully
        // visible.
        setAlpha(0);
        animator = animate().setStartDelay(0).setDuration(500).alpha(1).setListener(new SimpleAnimateListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                fadeOut(3000);
            }

        });
    }

    /**
     * Reuses the same animator, so the next show() cancels this fade too; the faded bubble is hidden.
     */
    private void fadeOut(int delayMills) {
        // Timeline for one message: a 500 ms fade-in, a 3000 ms delay and a 500 ms fade-out, so
        // about 4 s pass before hide() runs.
        animator.alpha(0).setDuration(500).setStartDelay(delayMills).setListener(new SimpleAnimateListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                hide();
            }

        });
    }

    private void setCenter() {
        // All rules are zeroed first so the previous alignment is dropped; keeping
        // ALIGN_PARENT_LEFT beside ALIGN_PARENT_RIGHT would stretch the bubble across the parent.
        Arrays.fill(layoutParams.getRules(), 0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.aa_message_box_system);
    }

    private void setLeft() {
        Arrays.fill(layoutParams.getRules(), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.aa_message_box);
    }

    private void setRight() {
        Arrays.fill(layoutParams.getRules(), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        setLayoutParams(layoutParams);
        setBackgroundResource(R.drawable.aa_message_box_right);
    }
}
