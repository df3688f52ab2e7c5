/*
 * Times a fade-in, hold and fade-out of a text over a fixed duration without changing the actor
 * itself; it only records the current alpha for getAlpha and the text for getText. begin clears
 * the alpha and the completion flag, update maps the elapsed fraction to alpha, and end sets the
 * flag that isComplete reports.
 */
package org.zalvario.games.backgammon.graphics.desc.actions;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import org.zalvario.games.backgammon.utils.MathUtils;

public class FlashTextAction extends TemporalAction {
    /**
     * recovering duration as part from all action duration for fade in
     */
    private static final float FLASH_FADE_IN = 0.1875f;
    /**
     * recovering duration as part from all action duration , for fade out
     */
    private static final float FADE_OUT = 0.1875f;
    /**
     * constant top alpha floor before fade out
     */
    private static final float FADE_STABLE = 0.625f;
    private float alpha;
    private String text;
    private boolean completed = false;

    /**
     * Takes a pooled instance from Actions.action and fixes the duration at 3.2 s, so the fade-in
     * and fade-out each last 0.1875 × 3.2 = 0.6 s and the hold lasts 2.0 s.
     */
    public static FlashTextAction getAction(String text) {
        FlashTextAction action = Actions.action(FlashTextAction.class);
        action.setDuration(3.2f);
        action.text = text;
        return action;
    }

    @Override
    protected void begin() {
        super.begin();
        // Resetting here lets a pooled or restarted action start invisible and not complete.
        this.completed = false;
        this.alpha = 0f;
    }

    @Override
    protected void update(float percent) {
        // The fractions 0.1875, 0.625 and 0.1875 sum to 1; for example, percent 0.9 gives (0.9 -
        // 0.8125) / 0.1875 ≈ 0.467, which is eased by smoothStep and subtracted from 1.
        if (percent <=  FLASH_FADE_IN) {
            alpha = MathUtils.smoothStep(percent/ FLASH_FADE_IN);
        } else if (percent >  FLASH_FADE_IN && percent <=  FLASH_FADE_IN + FADE_STABLE) {
            alpha = 1f;
        } else if (percent >  FLASH_FADE_IN + FADE_STABLE && percent <= 1f) {
            alpha = 1 - MathUtils.smoothStep((percent -  FLASH_FADE_IN - FADE_STABLE) /  FADE_OUT);
        } else {
            // Reached only when percent is above 1 or NaN.
            this.alpha = 0f;
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void end() {
        super.end();
        // isComplete turns true only after this runs.
        this.completed = true;
    }

    @Override
    public boolean isComplete() {
        return completed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FlashTextAction action = (FlashTextAction) o;

        return text.equals(action.text);
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }
}
