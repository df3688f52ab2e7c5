package org.zalvario.games.backgammon.graphics.desc.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

import org.zalvario.games.backgammon.utils.MathUtils;

public class FadeInOutAction extends TemporalAction {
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
    private Color color;

    @Override
    protected void begin() {
        // Caches the actor's own Color on the first begin and edits its alpha in place; the cached
        // color stays bound across restarts.
        if (color == null) {
            color = target.getColor();
        }
    }

    @Override
    protected void update(float percent) {
        // The phases sum to 1: fade in 0.1875, full 0.625 and fade out 0.1875 of the duration. Any
        // percent outside 0..1 gives alpha 0.
        if (percent <=  FLASH_FADE_IN) {
            color.a = MathUtils.smoothStep(percent/ FLASH_FADE_IN);
        } else if (percent >  FLASH_FADE_IN && percent <=  FLASH_FADE_IN + FADE_STABLE) {
            color.a = 1f;
        } else if (percent >  FLASH_FADE_IN + FADE_STABLE && percent <= 1f) {
            color.a = 1 - MathUtils.smoothStep((percent -  FLASH_FADE_IN - FADE_STABLE) /  FADE_OUT);
        } else {
            color.a = 0f;
        }
    }
}
