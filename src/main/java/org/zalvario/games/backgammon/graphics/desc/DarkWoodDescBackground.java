/*
 * Builds and paints a wooden backgammon board. load sizes the cell strips and prepares spade
 * images for 24 cells: each cell gets a fixed-size static spade plus a dynamic piece whose height
 * depends on the column's distance from a quarter-width line. draw then layers the background,
 * gradient, cell strips (painted once and then vertically mirrored), spades, border shadows,
 * border and centre image onto a Canvas. The static and dynamic rectangle arrays are shared by the
 * Canvas and GL paths and are indexed by cell number minus one, with cells 1–12 running right to
 * left along the bottom and 13–24 left to right along the top. prepareSpadesForGL packs the spade
 * bitmaps into one texture atlas, drawSpadesWithColor tints its regions through the batch shader,
 * and dispose releases that texture.
 */
package org.zalvario.games.backgammon.graphics.desc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;

import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.DrawMaster;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.utils.DescUtils;

public class DarkWoodDescBackground extends DescBackground implements Disposable {

	private static final String TAG = "DarkWoodDescBackground";
	public static final int COLOR_TRIANGLE_NO_HINT = 0xB1E7E866;
    
	private Paint paint;
	
	private int cellHeight;
	/**
	 * Copy of the board width taken in load; draw paints nothing while it is still 0.
	 */
	private int screenWidth;
	private Drawable mCellDrawable;
	private Drawable fon;
	private Drawable descBorder;
	private Bitmap descBorderAngle;
	private Drawable descCellClamp;
	private Drawable mCenterImage;

	/**
	 * Three dynamic pieces per row, sized from the first three bottom rectangles; the top set is
	 * the same drawable rotated 180 degrees.
	 */
	private Bitmap[] spadesDynamicTop;
	private Bitmap[] spadesDynamicBottom;
	/**
	 * Static spade for the bottom row; the top version is the same image flipped vertically.
	 */
	private Bitmap spadesStaticImageTop;
	private Bitmap spadesStaticImageBottom;
	
	/**
	 * Regions into spadesTexture are created only by prepareSpadesForGL, so drawSpadesWithColor
	 * needs that call first.
	 */
	private TextureRegion[] dynamicRegionTop;
	private TextureRegion[] dynamicRegionBottom;
	private TextureRegion staticRegionTop;
	private TextureRegion staticRegionBottom;

	/**
	 *	Spades source image size on screen
	 */
	private Rect[] spadesStaticRects;
	/**
	 * Dynamic spade image size
	 */
	private Rect[] spadesDynamicRects;
	
	/**
	 * Intrinsic size of the dynamic drawable; every dynamic rectangle is this wide, while heights
	 * come from getDynamicHeight.
	 */
	private int dynamicWidth;
	private int dynamicHeight;

	/**
	 * Atlas texture created in prepareSpadesForGL and freed in dispose.
	 */
	private Texture spadesTexture;
	
	public DarkWoodDescBackground(String bgPath, int width, int height, Resources res, boolean isLandscape) {
		super(bgPath, width, height, res, isLandscape);
	}

	@Override
	protected void load(Resources res) {
		// Height of the top and bottom cell strips, e.g. width 1120 gives 70 - 32 = 38 pixels.
		cellHeight = width 	/  16 - width / 35;
		screenWidth = width;
		
		fon = res.getDrawable(R.drawable.mirrow_fon);
        // The background spans only the left half of the canvas, the same span that the gradient,
        // cell and shadow helpers paint.
        fon.setBounds(0, 0, width/2, height);
        
		initBorder(res);
		
		paint = new Paint();
        mCellDrawable = res.getDrawable(R.drawable.desc_cell);
        descCellClamp = res.getDrawable(R.drawable.desc_cell_clamp);
        
        mCenterImage = res.getDrawable(R.drawable.dragon);
		
        // One rectangle per cell at index cell - 1; only three dynamic bitmaps per row are built.
        spadesStaticRects = new Rect[24];
        spadesDynamicRects = new Rect[24];
		spadesDynamicTop = new Bitmap[3];
		spadesDynamicBottom = new Bitmap[3];
		
        // Order matters: initDynamicSpades places its rectangles against the static bitmap's
        // height.
        initStaticSpades(res);
        initDynamicSpades(res);
        
        isTriangleInitialized = true;
	}
	
	private void initBorder(Resources res) {
		descBorder = res.getDrawable(R.drawable.desc_border);
		descBorderAngle = makeCutEdge(descBorder);
	}

	private void initStaticSpades(Resources res) {
		Drawable spade = res.getDrawable(R.drawable.pika);
		spade.setFilterBitmap(true);
        
        // Width is 60% of a checker column and the height keeps the drawable's aspect, capped at
        // three quarters of the gap between the cell strip and a third of the board height, with
        // the width rescaled. Example: column 60 and drawable 100x200 give 36x72; height 600,
        // cellHeight 38 and border 20 give a cap of (200-38-20)*3/4 = 106, so nothing is capped.
        int spadeWidth = (int) (.6f * DescUtils.widthFishka);
		int spadeHeight = spadeWidth * spade.getIntrinsicHeight() / spade.getIntrinsicWidth();
		int spadeMaxHeight = (height / 3 - cellHeight - DescUtils.borderWidth) * 3 / 4;
		if(spadeHeight>spadeMaxHeight) {
			spadeHeight = spadeMaxHeight;
			spadeWidth = spadeMaxHeight * spade.getIntrinsicWidth() /  spade.getIntrinsicHeight();
		}
		
        // ARGB_4444 stores 16 bits per pixel instead of 32.
        spadesStaticImageBottom = Bitmap.createBitmap(spadeWidth, spadeHeight, Bitmap.Config.ARGB_4444);
        spade.setBounds(0, 0, spadeWidth, spadeHeight);
        spade.draw(new Canvas(spadesStaticImageBottom));
        
        spadesStaticImageTop = Bitmap.createBitmap(spadeWidth, spadeHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(spadesStaticImageTop);
        canvas.save();
        // Flipping about the bitmap centre keeps the image inside the bitmap while turning it
        // upside down for the top row.
        canvas.scale(1, -1, spadeWidth / 2, spadeHeight / 2);
        spade.draw(canvas);
        canvas.restore();
        
		// Bottom spades sit directly on top of the bottom cell strip; top spades hang just below
		// the top strip.
		int startBottom = height - DescUtils.borderWidth - cellHeight - spadesStaticImageBottom.getHeight();
		int startTop = cellHeight + DescUtils.borderWidth;
		// Centres the spade in its column, e.g. (60 - 36) / 2 = 12.
		int widthDif = (DescUtils.widthFishka - spadesStaticImageBottom.getWidth()) / 2;

        // Each pass fills one column on each side of both quarter lines in both rows. In the
        // bottom row index 0 is the rightmost, at 3/4 plus two columns; in the top row index 12 is
        // the leftmost, at 1/4 minus three columns.
        for (int i = 0; i < 3; i++) {
        	spadesStaticRects[i + 9] = new Rect(screenWidth / 4 - DescUtils.widthFishka * (i + 1) + widthDif,
					 startBottom,screenWidth / 4 - DescUtils.widthFishka * (i + 1) + widthDif + spadeWidth,
				startBottom + spadeHeight);
        	spadesStaticRects[8 - i] = new Rect(screenWidth / 4 + DescUtils.widthFishka * i + widthDif,
					startBottom,screenWidth / 4 + DescUtils.widthFishka * i + widthDif + spadeWidth,
				startBottom + spadeHeight);
   
        	spadesStaticRects[i + 3] = new Rect(screenWidth * 3 / 4 - DescUtils.widthFishka * (i + 1) + widthDif,
					 startBottom,screenWidth * 3 / 4 - DescUtils.widthFishka * (i + 1) + widthDif + spadeWidth,
				startBottom + spadeHeight);
 	        spadesStaticRects[2 - i] = new Rect(screenWidth * 3 / 4 + DescUtils.widthFishka * i + widthDif,
					startBottom,screenWidth * 3 / 4 + DescUtils.widthFishka * i + widthDif + spadeWidth,
 					startBottom + spadeHeight);

 	        spadesStaticRects[20 - i] = new Rect(screenWidth * 3 / 4 - DescUtils.widthFishka * (i + 1) + widthDif,
					startTop,screenWidth * 3 / 4 - DescUtils.widthFishka * (i + 1) + widthDif + spadeWidth,
					startTop + spadeHeight);
 	        spadesStaticRects[i + 21] = new Rect(screenWidth * 3 / 4 + DescUtils.widthFishka * i + widthDif,
					startTop,screenWidth * 3 / 4 + DescUtils.widthFishka * i + widthDif + spadeWidth,
					startTop + spadeHeight);

 	        spadesStaticRects[14 - i] = new Rect(screenWidth / 4 - DescUtils.widthFishka * (i + 1) + widthDif,
					startTop,screenWidth / 4 - DescUtils.widthFishka * (i + 1) + widthDif + spadeWidth,
				startTop + spadeHeight);
 	        spadesStaticRects[i + 15] = new Rect(screenWidth / 4 + DescUtils.widthFishka * i + widthDif,
					startTop, screenWidth / 4 + i * DescUtils.widthFishka + widthDif + spadeWidth,
					startTop + spadeHeight);

        }
	}

	private void initDynamicSpades(Resources res) {
		Drawable spade_dynamic = res.getDrawable(R.drawable.pika1);
		spade_dynamic.setFilterBitmap(true);
        
		dynamicWidth = spade_dynamic.getIntrinsicWidth();
		dynamicHeight = spade_dynamic.getIntrinsicHeight();
		
		// Dynamic pieces attach to the inner edge of the static spade: in the bottom row they end
		// at its top, and in the top row they start at its bottom.
		int startBottom = height - DescUtils.borderWidth - cellHeight - spadesStaticImageBottom.getHeight();
		int startTop = cellHeight + DescUtils.borderWidth + spadesStaticImageBottom.getHeight();
		// Centres the fixed-width dynamic piece in its column.
		int widthDif = (DescUtils.widthFishka - dynamicWidth) / 2;

        for (int i = 0; i < 3; i++) {
        	spadesDynamicRects[i + 9] = getDymanicRect(screenWidth / 4 - DescUtils.widthFishka * (i + 1) + widthDif, startBottom);
        	spadesDynamicRects[8 - i] = getDymanicRect(screenWidth / 4 + DescUtils.widthFishka * i + widthDif, startBottom);
   
        	spadesDynamicRects[i + 3] = getDymanicRect(screenWidth * 3 / 4 - DescUtils.widthFishka * (i + 1) + widthDif, startBottom);
        	spadesDynamicRects[2 - i] = getDymanicRect(screenWidth * 3 / 4 + DescUtils.widthFishka * i + widthDif, startBottom);

        	spadesDynamicRects[20 - i] = getDymanicRect(screenWidth * 3 / 4 - DescUtils.widthFishka * (i + 1) + widthDif, startTop);
        	spadesDynamicRects[i + 21] = getDymanicRect(screenWidth * 3 / 4 + DescUtils.widthFishka * i + widthDif, startTop);

        	spadesDynamicRects[14 - i] = getDymanicRect(screenWidth / 4 - DescUtils.widthFishka * (i + 1) + widthDif, startTop);
        	spadesDynamicRects[i + 15] = getDymanicRect(screenWidth / 4 + i * DescUtils.widthFishka + widthDif, startTop);
        }
        
		// The bitmaps take their sizes from indices 0-2, the columns at 3/4 plus two, one and zero
		// column widths. The top copies are rotated 180 degrees, which turns them upside down and
		// also mirrors them sideways.
		for (int triangle = 0; triangle < 3; triangle++) {
			int cW = spadesDynamicRects[triangle].width();
			int cH = spadesDynamicRects[triangle].height();
			
			spadesDynamicBottom[triangle] = Bitmap.createBitmap(cW, cH, Bitmap.Config.ARGB_4444);
			spadesDynamicTop[triangle] = Bitmap.createBitmap(cW, cH, Bitmap.Config.ARGB_4444);
        
        	// The one drawable is reused, so its bounds are reset to each bitmap's size before
        	// every draw.
        	spade_dynamic.setBounds(0, 0, cW, cH);
        	spade_dynamic.draw(new Canvas(spadesDynamicBottom[triangle]));
        	
        	Canvas canvas = new Canvas(spadesDynamicTop[triangle]);
        	canvas.save();
        	canvas.rotate(180f, cW/2, cH/2);
        	spade_dynamic.draw(canvas);
        	canvas.restore();
        	
		}
	}
	
	/**
	 * Positions below mid-height grow upward from y, and the others grow downward. height - y
	 * mirrors a top position so that getDynamicHeight measures both rows from their own board
	 * edge.
	 */
	private Rect getDymanicRect(int x, int y) {
		if (y > height / 2) {
			return new Rect(x, y - getDynamicHeight(x, y), x + dynamicWidth, y);
		} else {
			return new Rect(x, y, x + dynamicWidth, y + getDynamicHeight(x, height - y));
		}
	}
	
	/**
	 * centerX / 4 is 3/4 of the width for columns right of centre and 1/4 otherwise. The result is
	 * the triangle height for that distance plus the border, minus y's distance from the edge.
	 * Example: height 600, y 470, border 20 and triangle height 200 give 200 + 20 - 130 = 90.
	 */
	private int getDynamicHeight(int x, int y) {
		int centerX = x > screenWidth / 2 ? screenWidth * 3 : screenWidth;
		int length = Math.abs(centerX / 4 - (x + dynamicWidth / 2));
		float triangleHeight = getTriangleHeight(length);
		int dif = (int) triangleHeight + DescUtils.borderWidth - (height - y);
		// Clamped to at least 1 because Bitmap.createBitmap rejects zero or negative sizes, which
		// occurs when a triangle ends before the static spade.
		dif = Math.max(dif, 1);
		return dif;
	}
	
	@Override
	public void destroyLoadedResources() {
		fon = null;
		
		descBorder = null;
		descBorderAngle.recycle();
		descBorderAngle = null;
		
		descCellClamp = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// Skips painting until load has set a non-zero size.
		if(screenWidth!=0 && height!=0) {
			fon.draw(canvas);
			drawDescGradient(canvas);
			drawBrownUnderShadow(canvas);
			drawCells(canvas);
			// Every spade is painted opaque black here; other colours go through
			// drawSpadeWithColor or the GL path.
			drawSpadesFromRects(canvas);

			// drawCells paints only the bottom strip, so flipping about mid-height puts the same
			// strip at the top; restoreToCount undoes exactly this flip before the shadows and
			// border.
			int save = canvas.save();
			canvas.scale(1, -1, screenWidth / 2, height / 2);
			drawCells(canvas);
			canvas.restoreToCount(save);

			drawBorderShadow(canvas);
			drawBorder(canvas, descBorderAngle, descBorder);
	        // Passes height / 2.5 as the size, e.g. 240 for a 600 pixel board.
	        drawCenterDrawable(canvas, mCenterImage,(int) (height / 2.5f));
		}
	}

	@Override
	public void prepareSpadesForGL() {
		super.prepareSpadesForGL();

		// These locals shadow the board fields: width is the summed row width, and height is the
		// tallest piece, which is also the second row's y offset.
		int width = spadesStaticImageTop.getWidth();
		int height = spadesStaticImageTop.getHeight();

		Bitmap[] bitmaps = spadesDynamicTop;
		for (Bitmap p : bitmaps) {
			width += p.getWidth();
			if(height<p.getHeight()) {
				height = p.getHeight();
			}
		}

		// Doubling the height leaves room for the bottom row; DrawMaster.getNearestPower2 sets the
		// final texture dimensions.
		Bitmap atlas = Bitmap.createBitmap(DrawMaster.getNearestPower2(width*2),
				DrawMaster.getNearestPower2(height*2), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(atlas);
		canvas.drawBitmap(spadesStaticImageTop, 0, 0, null);
		canvas.drawBitmap(spadesStaticImageBottom, 0, height, null);

		int offset = spadesStaticImageTop.getWidth();
		for(int i = 0;i<spadesDynamicTop.length;i++) {
			Bitmap b = spadesDynamicTop[i];
			canvas.drawBitmap(b, offset, 0, null);
			canvas.drawBitmap(spadesDynamicBottom[i], offset, height, null);
			offset += spadesDynamicTop[i].getWidth();
		}

		AndroidTexture texture = new AndroidTexture(Pixmap.Format.RGBA8888, atlas);
		// Kept so dispose can free the texture.
		spadesTexture = texture;
		staticRegionTop = new TextureRegion(texture, 0, 0, spadesStaticImageTop.getWidth(), spadesStaticImageTop.getHeight());
		staticRegionBottom = new TextureRegion(texture, 0, height, spadesStaticImageTop.getWidth(), spadesStaticImageTop.getHeight());

		dynamicRegionTop = new TextureRegion[3];
		dynamicRegionBottom = new TextureRegion[3];
		// Region offsets must follow the same order and widths as the drawing loop above, or
		// regions would sample neighbouring pieces.
		int coord = spadesStaticImageTop.getWidth();
		for(int i= 0;i<spadesDynamicTop.length;i++) {
			dynamicRegionTop[i] = new TextureRegion(texture, coord, 0, spadesDynamicTop[i].getWidth(), spadesDynamicTop[i].getHeight());
			dynamicRegionBottom[i] = new TextureRegion(texture, coord, height, spadesDynamicBottom[i].getWidth(), spadesDynamicBottom[i].getHeight());
			coord += spadesDynamicTop[i].getWidth();
		}

		prepareBatch();
	}

	@Override
	protected void drawSpadesWithColor(List<Integer> indexes, int colorSpade) {
		if(indexes.size()==0) {
			return;
		}
		// The uniform is set after begin because the batch binds its shader there; it tints every
		// region in this pass.
		float[] cl = DrawMaster.splitColor(colorSpade);

		mBatch.begin();
		mBatch.getShader().setUniformf("u_color",cl[0],cl[1],cl[2],cl[3]);

		for(Integer i:indexes) {
			if(i>23) {
				continue;
			}
			// Indices 12-23 form the top row and use the flipped regions.
			TextureRegion region = i>11?staticRegionTop:staticRegionBottom;
			// The batch's y axis points up, so top-based Canvas rectangles are converted with
			// DescUtils.height - bottom.
			mBatch.draw(region,spadesStaticRects[i].left, DescUtils.height - spadesStaticRects[i].bottom);
		}

		for(Integer i:indexes) {
			if(i>23) {
				continue;
			}
			// i + 1 turns the index back into a cell number, the same lookup that
			// drawSpadeWithColor uses.
			int triangle = 2 - CELLS_TO_TRIANGLE_INDEXES[i + 1];
			TextureRegion reg = i>11?dynamicRegionTop[triangle]:dynamicRegionBottom[triangle];
			mBatch.draw(reg,spadesDynamicRects[i].left, DescUtils.height - spadesDynamicRects[i].bottom);
		}

		mBatch.end();
	}

	private void drawCells(Canvas canvas) {
		// y is the top of the bottom strip, and size scales the cell drawable to one column wide
		// while keeping its aspect.
		int y = height - DescUtils.borderWidth - cellHeight;
		int size = mCellDrawable.getIntrinsicHeight() * DescUtils.widthFishka / mCellDrawable.getIntrinsicWidth();

		// Six cells in all, three on each side of the left half's quarter line.
		for (int i = 0; i < 3; i++) {
			// left
			mCellDrawable.setBounds(screenWidth / 4 - DescUtils.widthFishka * (i + 1), y,
					screenWidth / 4 - DescUtils.widthFishka * i, y + size);
			mCellDrawable.draw(canvas);

			// right
			mCellDrawable.setBounds(screenWidth / 4 + DescUtils.widthFishka * i, y,
					screenWidth / 4 + DescUtils.widthFishka * (i + 1), y + size);
			mCellDrawable.draw(canvas);
        }
        
		// The clamps fill from the border to the outermost cell on each side, down to the border's
		// inner edge.
		descCellClamp.setBounds(DescUtils.borderWidth, y, screenWidth / 4 - DescUtils.widthFishka * 3, height
				- DescUtils.borderWidth);
        descCellClamp.draw(canvas);
        
		descCellClamp.setBounds(screenWidth / 4 + DescUtils.widthFishka * 3, y, screenWidth / 2 - DescUtils.borderWidth,
				height - DescUtils.borderWidth);
        descCellClamp.draw(canvas);
    }
    
	private void drawDescGradient(Canvas canvas) {
		// paint is shared by all helpers, so reset clears the shader, style and stroke width left
		// by earlier calls.
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		// The same translucent tint at top and bottom, with a lighter band at mid-height.
		int[] color = new int[] { 0x59CC9966, 0x59FFFFFF, 0x59CC9966 };
		float[] pos = new float[] { 0, 0.5f, 1 };
		LinearGradient shader = new LinearGradient(0, 0, 0, height, color, pos, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(DescUtils.borderWidth, DescUtils.borderWidth, screenWidth / 2 - DescUtils.borderWidth,
				height - DescUtils.borderWidth, paint);

	}

	private void drawSpadesFromRects(Canvas canvas) {
		// Cells 1 to 24; cell 0 has no rectangle.
		for (int i = 1; i < 25; i++) {
			drawSpadeWithColor(canvas, i, 0xff000000);
		}
	}

	/**
	 * cellIndex is a cell number 1-24 that maps to rectangles at cellIndex - 1, and 0 is ignored.
	 * topTriangle holds the static spade and bottomTriangle the dynamic piece; cells 1-12 use the
	 * bottom-row images and 13-24 the top-row ones.
	 */
	public void drawSpadeWithColor(Canvas canvas, int cellIndex, int co) {
		if (cellIndex == 0) {
			return;
		}
		Bitmap topTriangle;
		Bitmap bottomTriangle;
		int triangleIndex = 2 - CELLS_TO_TRIANGLE_INDEXES[cellIndex];

		if (cellIndex <= 12) {
			topTriangle = spadesStaticImageBottom;
			bottomTriangle = spadesDynamicBottom[triangleIndex];
		} else {
			topTriangle = spadesStaticImageTop;
			bottomTriangle = spadesDynamicTop[triangleIndex];
		}

		drawTriangleWithColor(topTriangle, co, canvas, spadesStaticRects[cellIndex - 1].left,
				spadesStaticRects[cellIndex - 1].top);
		drawTriangleWithColor(bottomTriangle, co, canvas, spadesDynamicRects[cellIndex - 1].left,
				spadesDynamicRects[cellIndex - 1].top);
	}

	private void drawBorderShadow(Canvas canvas) {
		int firstColor = Color.parseColor("#FF000000");
		int secondColor = Color.parseColor("#00000000");

		int bw = DescUtils.borderWidth;
		// Bands are one border width wide and start two thirds into the border, e.g. border 30
		// gives bands from 20 to 50 pixels in from each edge.
		int bb = DescUtils.borderWidth * 2 / 3;

		// Band along the top edge, fading downward from opaque black.
		LinearGradient left = new LinearGradient(0, bb, 0, bb + bw, firstColor, secondColor, Shader.TileMode.CLAMP);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(left);
		canvas.drawRect(0, bb, screenWidth / 2, bb + bw, paint);

		// Band along the bottom edge, fading toward transparent upward.
		LinearGradient top = new LinearGradient(0, height - bb - bw, 0, height - bb, secondColor, firstColor,
				Shader.TileMode.CLAMP);
		paint.setShader(top);
		canvas.drawRect(0, height - bb - bw, screenWidth / 2, height - bb, paint);

		// Band along the left edge, fading rightward.
		LinearGradient right = new LinearGradient(bb, 0, bb + bw, 0, firstColor, secondColor, Shader.TileMode.CLAMP);
		paint.setShader(right);
		canvas.drawRect(bb, 0, bb + bw, height, paint);

		// Band at the right edge of the left half, fading leftward.
		LinearGradient bottom = new LinearGradient(screenWidth / 2 - bb - bw, 0, screenWidth / 2 - bb, 0, secondColor,
				firstColor, Shader.TileMode.CLAMP);
		paint.setShader(bottom);
		canvas.drawRect(screenWidth / 2 - bb - bw, 0, screenWidth / 2 - bb, height, paint);

	}

	private void drawBrownUnderShadow(Canvas canvas) {
		int color = Color.parseColor("#AA513b30");
		paint.setColor(color);
		// Stroke width is a seventh of the border, and a width of 0 draws a hairline. The inset of
		// half a stroke puts the stroke's outer edge on the border's inner edge, e.g. border 28
		// gives width 4 and inset 30.
		int width = DescUtils.borderWidth / 7;
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		
		canvas.drawRect(DescUtils.borderWidth + width / 2, DescUtils.borderWidth + width / 2, screenWidth / 2
				- DescUtils.borderWidth - width / 2, height - DescUtils.borderWidth- width / 2, paint);
	}
	
	@Override
	public void dispose() {
		if (spadesTexture != null) {
			spadesTexture.dispose();
		}
	}
}
