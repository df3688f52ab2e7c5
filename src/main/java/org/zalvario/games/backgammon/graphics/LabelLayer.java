/*
 * The actor draws across the whole screen whatever its own bounds, centring the static message and
 * every unfinished FlashTextAction on the same line in the font's colour. The actions run through
 * the actor's normal act cycle. showFlashMessage adds an action and requests a frame, so the fade
 * starts even when rendering runs only on request.
 */
package org.zalvario.games.backgammon.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import org.zalvario.games.backgammon.graphics.desc.actions.FlashTextAction;

/**
 * Texts in the middle of the board: flashing messages (a turn change) that fade in and out, and a
 * static message (waiting, connecting) that stays until it is replaced; null or "" shows none.
 */
public class LabelLayer extends Actor {

    private final BitmapFont font;
    private String staticMessage;

    public LabelLayer(BitmapFont font) {
        this.font = font;
    }

    /**
     * The same text already flashing is not flashed twice (FlashTextAction equals by text).
     */
    public void showFlashMessage(String message) {
        FlashTextAction action = FlashTextAction.getAction(message);
        // contains with identity false compares by equals, so the same text sent again while its
        // first flash still runs is dropped.
        if (getActions().contains(action, false)) {
            return;
        }
        addAction(action);
        Gdx.graphics.requestRendering();
    }

    public void setStaticMessage(String message) {
        staticMessage = message;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = font.getColor();
        // The font's own alpha is saved so each flash is scaled from it and restored afterwards.
        // The static message is drawn with the font's colour as it is, with no parentAlpha
        // applied.
        float alpha = color.a;
        if (staticMessage != null && !staticMessage.isEmpty()) {
            drawCentered(batch, staticMessage);
        }
        // The action only computes the alpha; it is applied here.
        for (Action action : getActions()) {
            if (action instanceof FlashTextAction && !((FlashTextAction) action).isComplete()) {
                // With font alpha 1, action alpha 0.5 and parentAlpha 0.8, the text is drawn at
                // alpha 0.4.
                font.setColor(color.r, color.g, color.b, alpha * ((FlashTextAction) action).getAlpha() * parentAlpha);
                drawCentered(batch, ((FlashTextAction) action).getText());
            }
        }
        // Restored so later draws with this shared font start from its own colour.
        font.setColor(color.r, color.g, color.b, alpha);
    }

    private void drawCentered(Batch batch, String text) {
        // y is the baseline: half the screen height plus half the cap height puts the middle of
        // the capitals on the middle of the screen. The text is centred across the full screen
        // width, without wrapping.
        float y = Gdx.graphics.getHeight() / 2f + font.getCapHeight() / 2f;
        font.draw(batch, text, 0, y, Gdx.graphics.getWidth(), Align.center, false);
    }
}
