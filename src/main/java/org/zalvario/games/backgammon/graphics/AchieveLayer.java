/*
 * Shows achievement popups as child actors of one group, driven by scene2d actions. During play,
 * each achievement becomes an actor near the top centre and joins a single sequence that fades it
 * in and out over 5.2 seconds and then removes it, so the popups play one after another. At game
 * end, the achievements are laid out as a title line over two columns and fade in one by one, and
 * they stay on screen.
 */
package org.zalvario.games.backgammon.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.graphics.desc.actions.FadeInOutAction;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.utils.DescUtils;

public class AchieveLayer extends Group implements Disposable {

	private Resources mResources;

	/**
	 * Every popup this layer creates shares this texture, so it is released in dispose rather than
	 * by the actors.
	 */
	private Texture mGlowTexture = new Texture("images/glow_text.png");

	private String mAchievePrefix;

	private String mNewAchievePrefix;

	public AchieveLayer(BitmapFont bitmapFont, Resources res) {
		super();
		this.mResources = res;
		mAchievePrefix = mResources.getString(R.string.achievement) + ": ";
		mNewAchievePrefix = mResources.getString(R.string.new_achievement) + ": ";
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float delta) {
		super.draw(batch, delta);
	}

	private String getAchieveText(Achievement achievement) {
		return mAchievePrefix + mResources.getString(achievement.getNameId());
	}

	public void showIngameAchievements(BitmapFont bitmapFont,
			List<Achievement> achievement) {
		SequenceAction action;
		// A running sequence is reused so new popups play after the queued ones rather than on top
		// of them. This relies on the first action always being a SequenceAction, which is added
		// only once.
		boolean running = this.getActions().size != 0;
		if (!running) {
			action = Actions.sequence();
		} else {
			action = (SequenceAction) this.getActions().first();
		}
		// All the actors join the group at once but stay invisible at zero alpha until their turn
		// in the sequence comes.
		for (Achievement current : achievement) {
			addAchieveActors(action, current, bitmapFont);
		}
		if (!running) {
			this.addAction(action);
		}
	}

	private void addAchieveActors(SequenceAction action,
			Achievement achievement, BitmapFont bitmapFont) {
		// Each popup decodes its own icon bitmap into a new texture, which the actor disposes when
		// it leaves the stage.
		Bitmap bitm = BitmapFactory.decodeResource(mResources,
				achievement.getIconId());
		AndroidTexture texture = new AndroidTexture(Pixmap.Format.RGBA8888, bitm);
		AchieveActor achieve = new AchieveActor(bitmapFont, mGlowTexture,
				texture, getAchieveText(achievement), Gdx.graphics.getWidth() / 2,
				Gdx.graphics.getHeight() - DescUtils.borderWidth
						- bitmapFont.getLineHeight());
		this.addActor(achieve);
		FadeInOutAction fadein = new FadeInOutAction();
		fadein.setTarget(achieve);
		fadein.setDuration(5.2f);
		action.addAction(fadein);
		// Removal comes after the fade, so the actor leaves the stage and frees its textures only
		// once it is invisible.
		action.addAction(Actions.removeActor(achieve));
	}

	private void addAchieveActorsGameOver(SequenceAction action,
			Achievement achievement, BitmapFont bitmapFont, float x, float y,
			String preffix) {
		Bitmap bitm = BitmapFactory.decodeResource(mResources,
				achievement.getIconId());
		AndroidTexture texture = new AndroidTexture(Pixmap.Format.RGBA8888, bitm);
		AchieveActor achieve = new AchieveActor(bitmapFont, mGlowTexture,
				texture, preffix + mResources.getString(achievement.getNameId()), x,
				y);
		this.addActor(achieve);
		// This sequence has no removal step, so game-over actors remain visible.
		AlphaAction fadein = Actions.fadeIn(1.f);
		fadein.setTarget(achieve);
		action.addAction(fadein);
	}

	public void showEndGameAchievements(BitmapFont bitmapFont,
			List<Achievement> achievements) {
		SequenceAction action = new SequenceAction();
		float lineHeight = bitmapFont.getLineHeight() * 2;
		// The list must hold at least one entry, because get(0) throws on an empty list. The first
		// achievement becomes the title line with the "new achievement" prefix.
		Achievement first = achievements.get(0);
		addAchieveActorsGameOver(action, first, bitmapFont,
				Gdx.graphics.getWidth() / 2,
				Gdx.graphics.getHeight() - bitmapFont.getLineHeight() * 2,
				mNewAchievePrefix);
		for (int i = 1; i < achievements.size(); i++) {
			Achievement current = achievements.get(i);
			// Odd indices go to the left column at a quarter of the width, and even ones go to the
			// right column at four fifths.
			float x = i % 2 == 1 ? Gdx.graphics.getWidth() / 4f
					: Gdx.graphics.getWidth() * 4 / 5f;
			// With L as two line heights, i=1 and i=2 both land at height - 3L, and i=3 and i=4 at
			// height - 5L, so each odd/even pair shares a row.
			float y = i % 2 == 1 ? Gdx.graphics.getHeight() - lineHeight
					* (i + 2) : Gdx.graphics.getHeight() - lineHeight * (i + 1);
			addAchieveActorsGameOver(action, current, bitmapFont, x, y, "");
		}
		this.addAction(action);
	}

	@Override
	public void dispose() {
		mGlowTexture.dispose();
		mResources = null;
	}
}
