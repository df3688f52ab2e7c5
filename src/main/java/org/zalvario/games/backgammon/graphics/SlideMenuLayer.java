/*
 * A scene2d table that slides in from the left edge, holding four text buttons. Every size is
 * given in background-texture pixels and scaled by size / texture size. The menu moves between
 * closePositionX, where only a thin strip shows, and x = 0. It can be dragged, and a tap on the
 * holder strip toggles it. Any button click closes the menu and then calls the listener.
 */
package org.zalvario.games.backgammon.graphics;

import android.content.res.Resources;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator.FreeTypeFontParameter;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.utils.DescUtils;

public class SlideMenuLayer extends Table {
	private static final String TAG = "SlideMenuLayer";
	/**
	 * These are texture pixels, scaled at run time by size / textureWidth.
	 */
	private static final float SHADOW_WIDTH_NO_DP = 6f;
	private static final float HOLDER_WIDTH_OFFSET_NO_DP = 38f;
	private static final float HOLDER_HEIGHT_OFFSET_NO_DP = 70f;
	private static final float LEFT_ICON_WIDTH_OFFSET_NO_DP = 60f;
	/**
	 * One height for each entry of TEXT_IDS, in the same order.
	 */
	private static final int[] TEXT_CELL_HEIGHTS = new int[]{58, 63, 62, 60};
	private static final int[] TEXT_IDS = new int[]{R.string.slide_menu_cancel, R.string.slide_menu_settings, R.string.slide_menu_new_game, R.string.slide_menu_exit};
	/**
	 * Compared with squared distances so no square root is needed; the threshold is 20 stage
	 * units.
	 */
	private static final float DRAG_THRESHOLD_SQUARE = 20 * 20.f;


	private Drawable pressedDrawable;
	private float size;
	private BitmapFont bitmapFont;
	private float textSize;
	private float iconOffsetX;
	private float[] textCellHeights;
	private float textureWidth = 256;
	private float textureHeight = 256;
	private Texture backgroundTexture;
	private TextButton cancelButton;
	private float holderSize;
	private float shadowSize;
	private float closePositionX;
	private boolean isOpened;
	private SlideMenuListener listener;
	private float downX;
	private float downY;
	private boolean isDragging;

	public SlideMenuLayer(Resources resources) {
		size = resources.getDimension(R.dimen.slide_menu_size);
		textSize = resources.getDimension(R.dimen.slide_menu_text_size);


		pressedDrawable = new SpriteDrawable(new Sprite(new Texture("images/slide_menu_selected.png")));
		backgroundTexture = new Texture("images/slide_menu_back.png");
		textureWidth = backgroundTexture.getWidth();
		textureHeight = backgroundTexture.getHeight();
		setSize(size, size);

		setBackground(new SpriteDrawable(new Sprite(backgroundTexture)));
		// Example: with a 256-wide texture and size 512, holderSize is 38 * 512 / 256 = 76.
		holderSize = HOLDER_WIDTH_OFFSET_NO_DP * size / textureWidth;
		shadowSize = SHADOW_WIDTH_NO_DP * size / textureWidth;
		// The right edge ends up at borderWidth + shadowSize, which is the width still visible
		// when closed.
		closePositionX = -size + DescUtils.borderWidth + shadowSize;
		textCellHeights = new float[4];
		for (int i = 0; i < TEXT_CELL_HEIGHTS.length; i++) {
			textCellHeights[i] = (TEXT_CELL_HEIGHTS[i] * size / textureHeight);
		}
		iconOffsetX = size * LEFT_ICON_WIDTH_OFFSET_NO_DP / textureWidth;

		setClosePosition();

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning true makes scene2d send the later touchDragged and touchUp events to
				// this listener.
				isDragging = false;
				downX = event.getStageX();
				downY = event.getStageY();
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if (!isDragging) {
					// Dragging starts once the touch is more than 20 units from the down point,
					// and it lasts until the next touchDown.
					if ((event.getStageX() - downX) * (event.getStageX() - downX) + (event.getStageY() - downY) * (event.getStageY() - downY) > DRAG_THRESHOLD_SQUARE) {
						isDragging = true;
					}
				}


				if (isDragging) {
					// The offset is measured from the down point and based at the closed or open
					// x, then clamped to [closePositionX, 0]. Example: closePositionX -400, menu
					// closed, drag +150 gives -250.
					float newX = event.getStageX() - downX;
					if (!isOpened) {
						newX += closePositionX;
					}
					if (newX < closePositionX) {
						newX = closePositionX;
					}
					if (newX > 0) {
						newX = 0;
					}
					setPosition(newX, getY());
				}
			}


			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (isDragging) {
					// A release within 10 units of open snaps open at once. Otherwise, past
					// halfway (-200 when closed is -400) it animates open, and below that it
					// animates closed.
					if (getX() > -10) {
						setOpenPosition();
					} else if (getX() < closePositionX - 10) {
						setClosePosition();
					} else if (getX() > closePositionX / 2) {
						animateOpen();
					} else {
						animateClose();
					}
				} else {
					// A tap without a drag toggles the menu only inside the holder strip, in local
					// coordinates.
					if (isHolder(x, y)) {
						if (isOpened) {
							animateClose();
						} else {
							animateOpen();
						}
					}
				}
			}
		});

		initFont();
		for (int i = 0; i < TEXT_IDS.length; i++) {
			addButton(resources.getString(TEXT_IDS[i]), textCellHeights[i], TEXT_IDS[i]);
			row();
		}
	}

	private void initFont() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/olympia_deco.ttf"));
		FreeTypeFontParameter fpp = new FreeTypeFontGenerator.FreeTypeFontParameter();
		// The font size is truncated to whole pixels.
		fpp.size = (int) textSize;
		fpp.color = new Color(0.8588f, 0.772549f, 0.721f, 1);
		fpp.borderWidth = 3f;
		fpp.borderColor = new Color(03f / 50, 03f / 50, 03f / 50, 1);
		bitmapFont = generator.generateFont(fpp);
		// The generator can be disposed here because the generated BitmapFont holds its own
		// glyphs.
		generator.dispose();
	}

	private void addButton(String text, float height, final int textResId) {
		TextButtonStyle style = new TextButtonStyle(null, pressedDrawable, null, bitmapFont);
		GlyphLayout layout = new GlyphLayout(bitmapFont, text);

		// The field is overwritten for every button, so it keeps only the last one added.
		cancelButton = new TextButton(text, style);
		cancelButton.align(Align.center);
		cancelButton.setHeight(layout.height * 2);
		// The label shrinks horizontally when the text is wider than the gap between the icon and
		// the holder. Example: 300 free against a width of 400 gives a scale of 0.75.
		if (layout.width > size - iconOffsetX - holderSize) {
			float scale = (size - iconOffsetX - holderSize) / layout.width;
			cancelButton.getLabel().setFontScaleX(scale);
		}
		style.unpressedOffsetY = 5;
		style.pressedOffsetY = 5;
		cancelButton.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The menu closes before the null check, so a click closes it even with no
				// listener set.
				animateClose();
				if (listener == null) return;
				// Each button's resource id is captured when it is built and picks the callback
				// here.
				switch (textResId) {
					case R.string.slide_menu_cancel:
						listener.onCancelClick();
						break;
					case R.string.slide_menu_settings:
						listener.onSettingsClick();
						break;
					case R.string.slide_menu_new_game:
						listener.onStatisticClick();
						break;
					case R.string.slide_menu_exit:
						listener.onExitClick();
						break;
				}
			}
		});
		// Padding on the left clears the icon area, and padding on the right clears the holder
		// strip.
		add(cancelButton).height(height).pad(0, iconOffsetX, 0, holderSize);
	}

	private void animateOpen() {
		isOpened = true;
		// isOpened changes at once, not when the 0.3-second move ends.
		this.addAction(Actions.moveTo(0, getY(), 0.3f, Interpolation.circle));
	}

	private void animateClose() {
		isOpened = false;
		this.addAction(Actions.moveTo(closePositionX, getY(), 0.3f, Interpolation.circle));
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// The holder strip has no child under it, so it returns the table itself and its touches
		// still reach the table's listener.
		if (isHolder(x, y)) {
			return this;
		}
		return super.hit(x, y, touchable);
	}

	private boolean isHolder(float x, float y) {
		// The strip is the rightmost holderSize of the table, leaving out holderSize at the top
		// and bottom.
		return x > size - holderSize && x <= size && y > holderSize && y < size - holderSize;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
	}

	public void setClosePosition() {
		isOpened = false;
		// This centres the table vertically within DescUtils.height.
		setPosition(closePositionX, DescUtils.height / 2 - size / 2);
	}

	public void setOpenPosition() {
		isOpened = true;
		setPosition(0, DescUtils.height / 2 - size / 2);
	}


	public void setListener(SlideMenuListener listener) {
		this.listener = listener;
	}

	public interface SlideMenuListener {
		public void onStatisticClick();

		public void onExitClick();

		public void onSettingsClick();

		public void onCancelClick();
	}

}
