/*
 * Paints a classic wooden backgammon board onto an Android Canvas and prepares GL textures for
 * tinting points. load fetches the drawables, and draw runs drawDescLandScape. That method fills
 * the left half with the light tile, stamps triangles with drawHalfTableLS, centers the dragon,
 * fades the edges with two DST_IN gradients, then lays notched cell strips and the border. When
 * isTriangleNeeded is set, drawHalfTableLS also keeps highlight bitmaps, which prepareSpadesForGL
 * packs into one atlas that drawSpadesWithColor tints. Because of this, load, draw and
 * prepareSpadesForGL must run in that order before any tinting.
 */
package org.zalvario.games.backgammon.graphics.desc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.DrawMaster;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.DescUtils;

public class ClassicDescBackground extends DescBackground {
    private static final String TAG = "ClassicDescBackground";

    /**
     * Single atlas holding every highlight triangle; built in prepareSpadesForGL and sliced by the
     * region arrays below.
     */
    protected Texture mTriangleAtlasTexture;

    protected Drawable mPetliDrawable, mDragonDrawable;
    protected Drawable mTileBackgroundDrawable, mTileCellsDrawable,
            mTileBorderDrawable;
    protected Bitmap mBorderEdgeBitmap;
    /**
     * Index i holds the triangle centered (0.5 + i) fishka widths from the half's center. Bottom
     * bitmaps point up and top bitmaps are their 180° rotations.
     */
    protected Bitmap[] mTrianglesTopBitmaps, mTrianglesBottomBitmaps;
    /**
     * Regions into mTriangleAtlasTexture, indexed like the bitmap arrays, filled by
     * prepareSpadesForGL.
     */
    protected TextureRegion[] mTriangleTopRegions = new TextureRegion[3],
            mTriangleBottomRegions = new TextureRegion[3];

    public ClassicDescBackground(final String desc, final int w, final int h,
                                 Resources res, boolean isTriangleNeed) {
        super(desc, w, h, res, isTriangleNeed);
    }

    @Override
    protected void load(final Resources res) {
        mTileBackgroundDrawable = res
                .getDrawable(R.drawable.light_tile_back);
        mTileCellsDrawable = res.getDrawable(R.drawable.dark_wood_tile_with_shadow);
        mPetliDrawable = res.getDrawable(R.drawable.petli);
        // The dark wood tile serves twice: makeCutEdge turns it into the edge bitmap, and it is
        // kept as mTileBorderDrawable for drawBorder.
        mBorderEdgeBitmap = makeCutEdge(mTileBorderDrawable = res
                .getDrawable(R.drawable.dark_wood_tile));
        // Only allocated here; drawHalfTableLS fills the slots during the first draw.
        if (isTriangleNeeded) {
            mTrianglesTopBitmaps = new Bitmap[3];
            mTrianglesBottomBitmaps = new Bitmap[3];
        }
        mDragonDrawable = res.getDrawable(R.drawable.dragon);
    }

    @Override
    public void draw(final Canvas canvas) {
        drawDescLandScape(canvas);
        if (isTriangleNeeded) {
            // The highlight bitmaps were filled by drawHalfTableLS during the call just above, so
            // the flag is raised only after drawing.
            isTriangleInitialized = true;
        }
    }

    @Override
    public void destroyLoadedResources() {
        mTileCellsDrawable = null;
        mTileBackgroundDrawable = null;
        mTileBorderDrawable = null;
        mDragonDrawable = null;
    }

    public void drawDescLandScape(final Canvas canvas) {
        // Nothing is drawn until both dimensions are non-zero.
        if (width == 0 || height == 0) return;

        // For example, a height of 800 gives a dragon radius of 320.
        int radiusDragon = (int) (height / 2.5f);
        int cx = width / 4;
        int cy = height / 2;

        mTileBackgroundDrawable.setBounds(0, 0, width / 2, height);
        mTileBackgroundDrawable.draw(canvas);

        drawHalfTableLS(canvas, cx, cy);

        drawCenterDrawable(canvas, mDragonDrawable, radiusDragon);

        // With DST_IN, existing pixels keep only the gradient's alpha: 0x50 (about 31%) at the
        // border lines and full strength between 20% and 80% of the height, so the top and bottom
        // fade.
        final int[] colors = new int[]{0x50000000, Color.BLACK, Color.BLACK,
                0x50000000};
        // For example, borderWidth 40 and DescUtils.height 800 give 0.05, so the stops are 0.05,
        // 0.2, 0.8 and 0.95, with CLAMP holding the end colors beyond them.
        final float borderFrac = (float) DescUtils.borderWidth / DescUtils.height;
        final float[] pos = new float[]{borderFrac, 0.2f, 0.8f, 1 - borderFrac};
        Shader kingShader = new LinearGradient(0, 0, 0, height, colors, pos,
                TileMode.CLAMP);
        tempPaint.reset();
        tempPaint.setShader(kingShader);
        tempPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(0, 0, width / 2, height, tempPaint);

        final float[] myPos = new float[]{
                0, 0.11f,
                0.95f, 1,
        };

        // Second DST_IN pass runs horizontally across the field inside the side borders, fading
        // the first 11% and the last 5% of that span.
        Shader kingShader2 = new LinearGradient(DescUtils.borderWidth, 0,
                DescUtils.width / 2 - DescUtils.borderWidth, 0, colors, myPos,
                TileMode.CLAMP);
        tempPaint.setShader(kingShader2);
        tempPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        canvas.drawRect(DescUtils.borderWidth, 0, DescUtils.width / 2
                - DescUtils.borderWidth, height, tempPaint);

        // The cell strips and the border come after the fades, so they are not darkened.
        drawKanakiLS(canvas);

        drawBorder(canvas, mTileBorderDrawable);
    }

    /**
     * minBarX is the x of the half's center, which every triangle offset is measured from.
     */
    private void drawHalfTableLS(final Canvas canvas, final float minBarX,
                                 final float minBarY) {

        final Paint trianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trianglePaint.setAntiAlias(true);
        trianglePaint.setColor(Color.BLACK);
        trianglePaint.setStyle(Style.STROKE);

        // For example, widthFishka 64 gives a stroke of 4.
        int strokeWidth = DescUtils.widthFishka / 16;

        trianglePaint.setStyle(Style.FILL);

        trianglePaint.setStrokeWidth(5);

        Paint maskPaint = new Paint();
        maskPaint.setAlpha(0);
        maskPaint.setStyle(Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        maskPaint.setAntiAlias(true);

        final Style style = PreferenceUtils.get().isStrokeTriangle() ? Style.STROKE
                : Style.FILL;

        // tx is 0.5, 1.5 and 2.5 fishka widths. Each triangle is stamped at cx + tx and cx − tx,
        // on both the bottom and the top row, so twelve are drawn per half.
        for (int i = 0; i < 3; i++) {
            final float tx = (0.5f + i) * DescUtils.widthFishka;
            final float ry = strokeWidth;

            trianglePaint.setStrokeWidth(ry);
            trianglePaint.setStyle(style);
            final float maxBarY = getTriangleHeight(tx);

            // maxBarY is the reach from the bottom border's inner edge to the apex. Subtracting
            // heightCells leaves the part above the cell strip, so the bitmap's bottom rests on
            // the strip.
            Bitmap temp = Bitmap.createBitmap(DescUtils.widthFishka, (int) maxBarY
                    - DescUtils.heightCells, Config.ARGB_8888);

            drawTriangle(trianglePaint, new Canvas(temp));

            canvas.drawBitmap(temp, (int) (minBarX + tx - DescUtils.widthFishka / 2), height
                    - maxBarY - DescUtils.borderWidth, null);
            canvas.drawBitmap(temp, (int) (minBarX - tx - DescUtils.widthFishka / 2), height
                    - maxBarY - DescUtils.borderWidth, null);

            // A 180° rotation flips both axes, turning the upward triangle into a downward one for
            // the top row. The same matrix is reused for the top highlight bitmaps.
            Matrix matrix = new Matrix();
            matrix.setRotate(180);
            Bitmap rotatedBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                    temp.getHeight(), matrix, true);

            canvas.drawBitmap(rotatedBitmap, (int) (minBarX + tx - DescUtils.widthFishka / 2), DescUtils.borderWidth + DescUtils.heightCells,
                    trianglePaint);
            canvas.drawBitmap(rotatedBitmap, (int) (minBarX - tx - DescUtils.widthFishka / 2), DescUtils.borderWidth + DescUtils.heightCells,
                    trianglePaint);
            temp.recycle();
            rotatedBitmap.recycle();

            // Highlight shape: a translucent black fill (alpha 60 of 255) plus an opaque black
            // outline, whatever the stroke preference. The paint color ends black again for the
            // next iteration.
            if (isTriangleNeeded) {
                mTrianglesBottomBitmaps[i] = Bitmap.createBitmap(DescUtils.widthFishka,
                        (int) maxBarY - DescUtils.heightCells, Config.ARGB_8888);
                trianglePaint.setColor(Color.BLACK);
                trianglePaint.setStyle(Style.FILL);
                trianglePaint.setColor(60 << 24);
                Canvas triangleCanvas = new Canvas(mTrianglesBottomBitmaps[i]);
                drawTriangle(trianglePaint, triangleCanvas);
                trianglePaint.setStrokeWidth(ry);
                trianglePaint.setStyle(Style.STROKE);
                trianglePaint.setColor(Color.BLACK);
                drawTriangle(trianglePaint, triangleCanvas);

                mTrianglesTopBitmaps[i] = Bitmap
                        .createBitmap(mTrianglesBottomBitmaps[i], 0, 0,
                                mTrianglesBottomBitmaps[i].getWidth(),
                                mTrianglesBottomBitmaps[i].getHeight(), matrix,
                                true);
            }
        }
    }

    /**
     * Builds an upward triangle whose base is a circular cap. The circle has radius rx and is
     * centered at the canvas's horizontal middle, ry below the top. The sides run from the apex to
     * where the lines from the base corners to the apex cross that circle.
     */
    private void drawTriangle(Paint paint, Canvas canvas) {
        final float strokeW = paint.getStrokeWidth();

        final float rx = (canvas.getWidth()) / 2;
        final float ry = canvas.getHeight() - strokeW;

        // When half the width exceeds the usable height, nothing is drawn and the bitmap stays
        // transparent.
        if (rx > ry) {
            return;
        }

        // Point where the triangle side touches the rounded base arc
        final float x2 = rx * 2f * rx * rx / (rx * rx + ry * ry);
        // The point lies on the line from the base corner (0, ry) to the apex. For rx 32 and ry
        // 64: x2 = 65536 / 5120 = 12.8, y2 = 25.6, and y2 / rx = 0.8, giving an angle of about
        // 53.13° and a sweep of about 73.74°.
        final float y2 = x2 * ry / rx;
        final float angle = (float) Math.toDegrees(Math.asin(y2 / rx));

        Path triangle = new Path();

        // The oval is the circle inset by half the stroke. Angles 180 + angle through 360 − angle
        // form the upper cap in the canvas's y-down coordinates.
        triangle.addArc(new RectF(strokeW / 2, ry - rx + strokeW / 2, canvas.getWidth()
                - strokeW / 2, rx + ry + strokeW / 2), 180 + angle, 180
                - 2f * angle);
        // addArc started a new contour at the left intersection. The path goes from the arc's
        // right end to the apex, down to the left intersection, and close joins it back to the
        // start.
        triangle.lineTo(canvas.getWidth() / 2, strokeW / 2);
        triangle.lineTo(strokeW / 2 + x2, ry - y2);
        triangle.close();

        canvas.drawPath(triangle, paint);
    }

    private void drawKanakiLS(final Canvas canvas) {
        // The strip spans one half of the board minus both side borders.
        final int bitmapWidth = width / 2 - DescUtils.borderWidth * 2;

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth,
                DescUtils.heightCells, Config.ARGB_8888);

        mTileCellsDrawable.setBounds(0, 0, bitmapWidth, DescUtils.heightCells);
        Canvas bitmapCanvas = new Canvas(bitmap);
        mTileCellsDrawable.draw(bitmapCanvas);

        Paint maskPaint = new Paint();
        maskPaint.setAlpha(0);
        maskPaint.setStyle(Style.FILL);
        maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        maskPaint.setAntiAlias(true);
        // DST_IN with alpha 0 clears each circle, cutting notches into the strip's top edge
        // (radius 0.45 fishka, centers 2 px above). Centers sit at bitmapWidth/2 ± tx, so once the
        // strip's left edge is placed at width/4 − bitmapWidth/2 they line up under the triangles
        // at cx ± tx.
        for (int i = 0; i < 3; i++) {
            float x = (0.5f + i) * DescUtils.widthFishka;
            bitmapCanvas.drawCircle(x + bitmapWidth / 2, -2, DescUtils.widthFishka / 2 * 0.9f, maskPaint);
            bitmapCanvas.drawCircle(-x + bitmapWidth / 2, -2, DescUtils.widthFishka / 2 * 0.9f, maskPaint);
        }

        // Левое поле
        canvas.drawBitmap(bitmap, width / 4 - bitmapWidth / 2, height - DescUtils.borderWidth
                - DescUtils.heightCells, null);
        // правое поле
        canvas.drawBitmap(bitmap, width * 3 / 4 - bitmapWidth / 2, height
                - DescUtils.borderWidth - DescUtils.heightCells, null);

        // Rotating about the left half's center puts the strip upside down at the top of that
        // half, with the notches facing the downward triangles.
        canvas.save();
        canvas.rotate(180, width / 4, height / 2);
        canvas.drawBitmap(bitmap, width / 4 - bitmapWidth / 2, height - DescUtils.borderWidth
                - DescUtils.heightCells, null);
        canvas.restore();

        bitmap.recycle();
    }

    @Override
    public void prepareSpadesForGL() {
        super.prepareSpadesForGL();
        // Requires a prior draw with isTriangleNeeded set, since the arrays are filled there. The
        // atlas height comes from the index-2 pair, and the width covers three widthFishka
        // columns; both pass through DrawMaster.getNearestPower2.
        int atlasHeight = mTrianglesTopBitmaps[2].getHeight()
                + mTrianglesBottomBitmaps[2].getHeight();
        Bitmap atlasBitmap = Bitmap.createBitmap(DrawMaster.getNearestPower2(DescUtils.widthFishka * 3),
                DrawMaster.getNearestPower2(atlasHeight),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(atlasBitmap);

        // Column i starts at i * widthFishka. Top bitmaps hang from the atlas's top edge and
        // bottom bitmaps sit on its bottom edge.
        for (int i = 0; i < 3; i++) {
            canvas.drawBitmap(mTrianglesTopBitmaps[i], i * DescUtils.widthFishka, 0, null);
            canvas.drawBitmap(mTrianglesBottomBitmaps[i], i * DescUtils.widthFishka, canvas.getHeight()
                    - mTrianglesBottomBitmaps[i].getHeight(), null);
        }

        mTriangleAtlasTexture = new AndroidTexture(Pixmap.Format.RGBA8888, atlasBitmap);
        // The regions reuse the exact offsets of the drawBitmap calls, so each one frames a single
        // bitmap.
        for (int i = 0; i < 3; i++) {
            mTriangleTopRegions[i] = new TextureRegion(mTriangleAtlasTexture,
                    i * DescUtils.widthFishka, 0, mTrianglesTopBitmaps[i].getWidth(),
                    mTrianglesTopBitmaps[i].getHeight());
            mTriangleBottomRegions[i] = new TextureRegion(
                    mTriangleAtlasTexture, i * DescUtils.widthFishka, canvas.getHeight()
                    - mTrianglesBottomBitmaps[i].getHeight(),
                    mTrianglesBottomBitmaps[i].getWidth(),
                    mTrianglesBottomBitmaps[i].getHeight());
        }
        prepareBatch();
    }

    @Override
    protected void drawSpadesWithColor(List<Integer> cells, int fishkaColor) {
        // An empty list returns before begin, so no batch is opened.
        if (cells.size() == 0) {
            return;
        }

        // The color is split into RGBA and set as the shader's u_color uniform, which tints every
        // region drawn in this batch.
        float[] colorRGBA = DrawMaster.splitColor(fishkaColor);
        mBatch.begin();
        mBatch.getShader().setUniformf("u_color", colorRGBA[0], colorRGBA[1],
                colorRGBA[2], colorRGBA[3]);
        for (Integer integer : cells) {
            // Only cells 0–23 map to points; any larger index is skipped. Both lookup tables are
            // read at cell + 1.
            if (integer > 23) continue;
            int indexTriangle = CELLS_TO_TRIANGLE_INDEXES[integer + 1];
            TextureRegion region;
            // Cells 12–23 use the downward top regions, and cells 0–11 use the upward bottom
            // regions.
            if (integer > 11) {
                region = mTriangleTopRegions[indexTriangle];
            } else {
                region = mTriangleBottomRegions[indexTriangle];
            }
            // The two offsets mirror each other. Cells 0–11 start at borderWidth + heightCells,
            // while cells 12–23 end at height − borderWidth − heightCells.
            if (integer < 12) {
                mBatch.draw(region, (int) mTriangleRects[integer + 1].left,
                        DescUtils.borderWidth + DescUtils.heightCells);
            } else if (integer < 24) {
                mBatch.draw(region, (int) mTriangleRects[integer + 1].left,
                        height - DescUtils.borderWidth - DescUtils.heightCells
                                - region.getRegionHeight());
            }
        }
        mBatch.end();
    }
}
