/*
 * A Button that draws its text centered over the background. Separate top and bottom padding
 * fractions shift the text vertically, and the text moves down by pressedOffsetY while pressed.
 * The constructor measures the text once and calls calcSize. After a padding setter, callers must
 * call calcSize again for the size to follow, while draw reads the new fractions at once.
 */
package org.zalvario.games.backgammon.graphics;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;

import java.util.Iterator;

/**
 * Table, with text
 */
public class FontButton extends Button {
    private BitmapFont font;
    private String text;
    private GlyphLayout layout;
    private float textHeight;
    private final boolean DEBUG = false;
    private ShapeRenderer shapeRenderer;
    private int pressedOffsetY = 5;
    private float topPadding = 0.2f;
    private float bottomPadding = 0.2f;
    private int hpad = 5;

    public FontButton(ButtonStyle style, BitmapFont font, String text) {
        super(style);
        this.font = font;
        this.text = text;
        layout = Pools.obtain(GlyphLayout.class);
        layout.setText(font, text);

        // textHeight is the tallest glyph of the first run only; empty text leaves it 0.
        if (layout.runs.size > 0) {
            Iterator<BitmapFont.Glyph> iterator = layout.runs.first().glyphs.iterator();
            while (iterator.hasNext()) {
                BitmapFont.Glyph glyph = iterator.next();
                if (textHeight < glyph.height) {
                    textHeight = glyph.height;
                }
            }
        }

        calcSize();
        if (DEBUG) shapeRenderer = new ShapeRenderer();
    }

    public void calcSize() {
        // Width adds textHeight as extra room beside the text, plus hpad on each side.
        setWidth(Math.max(layout.width + textHeight + hpad * 2, this.getPrefWidth()));
        // The padding fractions are parts of the full height, so their sum must stay below 1.
        // Example: textHeight 30 with 0.2 and 0.2 gives height 30 / 0.6 = 50.
        setHeight(Math.max(textHeight/(1-topPadding-bottomPadding), this.getPrefHeight()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        float topPadding = this.topPadding * getHeight();
        float bottomPadding = this.bottomPadding * getHeight();

        // Moves the text center by half the difference of the two paddings. Example: height 50,
        // top 0.15 and bottom 0.35 give getTop() minus 20, which is 5 above the middle.
        float y = getTop() - getHeight() / 2 - topPadding / 2 + bottomPadding / 2;

        // font.draw positions text by its top, so adding half of textHeight centers it on y.
        font.draw(batch, text,getX(), y + textHeight / 2 - (isPressed() ? pressedOffsetY : 0), getWidth(), Align.center, false);
    }

    public void setHorizontalPadding(int hpad) {
        this.hpad = hpad;
    }

    public void setPressedOffsetY(int offset) {
        pressedOffsetY = offset;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }
}
