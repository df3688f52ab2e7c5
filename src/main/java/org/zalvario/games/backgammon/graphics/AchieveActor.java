/*
 * Draws one achievement popup: a glow behind centred text, with the icon and a larger halo sprite
 * to the left of the text. The constructor measures the text once and places every sprite from
 * that size and the given centre point. The actor starts fully transparent and draws nothing until
 * an action raises its alpha. Removing it from the stage releases the halo and icon textures, and
 * adding it again reloads only the halo.
 */
package org.zalvario.games.backgammon.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class AchieveActor extends Actor {

	private BitmapFont mBitmapFont;

	private Sprite mGlowSprite;

	private Sprite mIconSprite;

	private Sprite mIconBack = new Sprite(new Texture("images/icon_glow.png"));

	private boolean mIconBackDisposed;

	private String mText;

	private float mTextWith;

	private float mTextHeight;

	public AchieveActor(BitmapFont bitmapFont, Texture glow, Texture icon,
			String text, float x, float y) {
		super();
		this.mBitmapFont = bitmapFont;
		this.mIconSprite = new Sprite(icon);
		this.mText = text;
		setX(x);
		setY(y);
		GlyphLayout layout = new GlyphLayout(bitmapFont, text);
		mTextWith = layout.width;
		mTextHeight = layout.height;
		// The gap between the icon and the text is a quarter of the icon width.
		int mOffset = icon.getWidth() / 4;

		mIconSprite.setPosition(x - icon.getWidth() - mTextWith / 2 - mOffset,
				y - icon.getHeight() / 2);

		// Makes the icon twice the text height; for example, 20 px text and a 64 px icon give a
		// scale of 0.625, so the icon is 40 px.
		mIconSprite.setScale(mTextHeight / icon.getHeight() * 2);

		// The halo is five text heights tall, so it stands out around the smaller icon.
		mIconBack.setScale(mTextHeight / mIconBack.getTexture().getHeight() * 5);

		mIconBack.setPosition(
				x - mIconBack.getWidth() / 2 - icon.getWidth() / 2 - mTextWith
						/ 2 - mOffset, y - mIconBack.getHeight() / 2);

		mGlowSprite = new Sprite(glow);
		mGlowSprite.setSize(mTextWith * 1.2f, mTextHeight * 2f);
		mGlowSprite.setPosition(x - mGlowSprite.getWidth() / 2,
				getY() - mGlowSprite.getHeight() / 2);
		this.getColor().a = 0f;
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means the actor was removed. The flag stops a second removal from disposing
		// the same textures again.
		if (stage == null) {
			if (!mIconBackDisposed) {
				mIconBack.getTexture().dispose();
				// The icon texture is made for this popup alone, so it goes with it.
				mIconSprite.getTexture().dispose();
				mIconBackDisposed = true;
			}
		} else if (mIconBackDisposed) {
			mIconBack.setTexture(new Texture("images/icon_glow.png"));
			mIconBackDisposed = false;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final float alpha = this.getColor().a;
		// Do not draw if has zero alpha
		if (alpha == 0f) {
			return;
		}
		// Draw actor
		mGlowSprite.draw(batch, alpha);
		mIconBack.draw(batch, alpha);
		mIconSprite.draw(batch, alpha);
		// The actor's alpha is copied onto the shared font so the text fades with the sprites, and
		// the font keeps this alpha for later draws.
		Color color = mBitmapFont.getColor();
		color.a = alpha;
		mBitmapFont.setColor(color);
		mBitmapFont.draw(batch, mText, getX() - mTextWith / 2,
				getY() + mTextHeight / 2);

	}

}
