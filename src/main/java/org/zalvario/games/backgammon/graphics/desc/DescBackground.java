/*
 * Renders a half-width board background into an Android bitmap once, then holds the highlight
 * state for points and throw-out areas, which is drawn later through libGDX. The constructor runs
 * a fixed order: DescUtils.calc sizes the geometry, calcTriangleRects lays out points 1 to 24, the
 * subclass load runs, draw renders into mBackground, and destroyLoadedResources releases what load
 * took. Because load and draw run inside this constructor, subclass fields with initializers are
 * not yet assigned at that time, and the cell lists do not exist yet. Highlights flow from
 * setTriangles through updateCells into drawTriangles, which needs prepareSpadesForGL to have run
 * first.
 */
package org.zalvario.games.backgammon.graphics.desc;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.graphics.DrawMaster;
import org.zalvario.games.backgammon.graphics.gl.AndroidTexture;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

/**
 * Base class for the board background.
 */
public abstract class DescBackground {

    /**
     * Lookup of 25 entries: index 0 gives -1, and indexes 1 to 24 repeat the pattern 2, 1, 0, 0,
     * 1, 2, so index 4 gives 0 and index 7 gives 2.
     */
    public static final int[] CELLS_TO_TRIANGLE_INDEXES = {-1, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2};

    /**
     * Opaque ARGB tints that drawTriangles passes to drawSpadesWithColor, green for allowed cells
     * and red for denied ones.
     */
    public static final int COLOR_TRIANGLE_ALLOW = 0xFF05D100;
    public static final int COLOR_TRIANGLE_DENY = 0xFFFF1919;
    /**
     * Read only by updateCells, so a change shows up only after the next updateCells call.
     */
    protected boolean isInverted;
    protected SpriteBatch mBatch;
    /**
     * Location of the u_color uniform in the shader built by prepareBatch; it is valid only after
     * prepareBatch has run.
     */
    protected int uColorHandle;
    /**
     * Filled at indexes 1 to 24 by calcTriangleRects; index 0 stays null.
     */
    protected RectF[] mTriangleRects = new RectF[25];
    protected boolean isTriangleInitialized = false;
    /**
     * Chooses the bitmap size in getDescBitmap.
     */
    protected boolean isTriangleNeeded = false;
    protected int width, height;
    /**
     * allowCells and denyCells hold the cells after the inversion mapping in updateCells; the
     * original lists keep the cells exactly as setTriangles received them.
     */
    protected List<Integer> allowCells;
    protected List<Integer> denyCells;
    protected List<Integer> originalAllowCells;
    protected List<Integer> originalDenyCells;
    protected Resources mResources;
    protected Bitmap mBackground;
    /**
     * Reused by drawBorder, so a subclass that also uses them must not expect their state to
     * survive a drawBorder call.
     */
    protected Path tempPath;
    protected Paint tempPaint;
    protected Paint erasePaint;
    /**
     * Created by prepareSpadesForGL and only repositioned afterwards; it stays null until then.
     */
    private Sprite throwOutAvailableSprite;
    private boolean isThrowOutTop = false;
    private boolean isThrowOutBottom = false;
    private final String name;

    public DescBackground(String name, int width, int height, Resources resources, boolean isTriangleNeeded) {
        // Must run first, because calcTriangleRects and the border drawing read
        // DescUtils.widthFishka and DescUtils.borderWidth.
        DescUtils.calc(width, height);
        this.isTriangleNeeded = isTriangleNeeded;
        this.width = width;
        this.height = height;
        this.tempPaint = new Paint();
        this.tempPath = new Path();
        // erasePaint must exist before draw runs, since makeCutEdge and drawBorder paint with it.
        setupErasePaint();
        calcTriangleRects();
        load(resources);
        // Assigned only after load, so load must use its parameter rather than mResources.
        this.mResources = resources;
        this.name = name;
        // The subclass draw runs here, before allowCells and the other lists below are created.
        mBackground = getDescBitmap();
        destroyLoadedResources();
        allowCells = new ArrayList<>(24);
        denyCells = new ArrayList<>(24);
        originalAllowCells = new ArrayList<>(24);
        originalDenyCells = new ArrayList<>(24);
    }

    /**
     * Only stores the flag; the caller must call updateCells for the mirrored cells to appear.
     */
    public void setInverted(boolean isInverted) {
        Timber.d("APAYYAI setInverted:" + isInverted);
        this.isInverted = isInverted;
    }

    /**
     * DST_IN keeps the destination scaled by the source alpha, so with alpha 0 every pixel under a
     * shape drawn with this paint becomes fully transparent.
     */
    private void setupErasePaint() {
        erasePaint = new Paint();
        erasePaint.setAlpha(0);
        erasePaint.setStyle(Paint.Style.FILL);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        erasePaint.setAntiAlias(true);
    }

    /**
     * SRC_ATOP with an opaque color gives each pixel that color while keeping the bitmap's own
     * alpha, so the triangle shape is filled with one solid tint.
     */
    protected void drawTriangleWithColor(Bitmap triangle, int color, Canvas canvas, int left, int top) {
        Paint p = new Paint();
        p.setAntiAlias(true);
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        p.setColorFilter(colorFilter);
        canvas.drawBitmap(triangle, left, top, p);
    }

    /**
     * Scales the drawable to the given height while keeping its aspect ratio, then centers it at a
     * quarter of the width and at half the height. Example: intrinsic 50 by 100, height 200 and
     * getWidth 800 give width 100, left 150 and right 250.
     */
    protected void drawCenterDrawable(Canvas canvas, Drawable d, int height) {
        float intrinsicHeight = d.getIntrinsicHeight();
        int width = (int) (d.getIntrinsicWidth() * height / intrinsicHeight);
        int left = getWidth() / 4 - width / 2;
        int right = getWidth() / 4 + width / 2;
        int top = getHeight() / 2 - height / 2;
        int bottom = getHeight() / 2 + height / 2;
        d.setBounds(left, top, right, bottom);
        d.draw(canvas);
    }

    public abstract void draw(Canvas canvas);

    public abstract void destroyLoadedResources();

    protected abstract void load(Resources resources);

    protected abstract void drawSpadesWithColor(List<Integer> spades, int color);

    /**
     * RGB_565 has no alpha channel, so anything that draw leaves transparent ends up opaque in the
     * result. When triangles are needed, both sizes go through DrawMaster.getNearestPower2 instead
     * of being used as they are.
     */
    private Bitmap getDescBitmap() {
        Bitmap result;
        if (isTriangleNeeded)
            result = Bitmap.createBitmap(DrawMaster.getNearestPower2(width / 2), DrawMaster.getNearestPower2(height), Bitmap.Config.RGB_565);
        else
            result = Bitmap.createBitmap(width / 2, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        draw(canvas);
        return result;
    }

    public Bitmap getBackgroundBitmap() {
        return mBackground;
    }

    /**
     * REPEAT tiles the half-width bitmap across the full width, and CLAMP leaves the vertical axis
     * untouched.
     */
    public Drawable getDescDrawable() {
        BitmapDrawable drawable = new BitmapDrawable(mBackground);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        return drawable;
    }

    /**
     * Each pass places eight points at an offset of x1 = (i + 0.5) * widthFishka on either side of
     * the quarter and three-quarter lines. Bottom rects hang from getHeight() - borderWidth - y
     * and top rects start at borderWidth. Indexes run along the bottom from 1 at the far right to
     * 12 at the far left, then along the top from 13 at the far left to 24 at the far right; with
     * widthFishka 40, index 1 is centered at secondLeft + 100.
     */
    public void calcTriangleRects() {
        int firstLeft = getWidth() / 4;
        int secondLeft = getWidth() * 3 / 4;

        for (int i = 0; i < 3; i++) {
            float x1 = 0.5f + i;
            x1 *= DescUtils.widthFishka;
            float y = getTriangleHeight(x1);

            mTriangleRects[9 - i] = new RectF(firstLeft + x1 - DescUtils.widthFishka / 2, getHeight() - y - DescUtils.borderWidth,
                    firstLeft + x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, getHeight() - y - DescUtils.borderWidth + (int) y);
            mTriangleRects[10 + i] = new RectF(firstLeft - x1 - DescUtils.widthFishka / 2, getHeight() - y - DescUtils.borderWidth,
                    firstLeft - x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, getHeight() - y - DescUtils.borderWidth + y);
            mTriangleRects[4 + i] = new RectF(secondLeft - x1 - DescUtils.widthFishka / 2, getHeight() - y - DescUtils.borderWidth,
                    secondLeft - x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, getHeight() - y - DescUtils.borderWidth + (int) y);
            mTriangleRects[3 - i] = new RectF(secondLeft + x1 - DescUtils.widthFishka / 2, getHeight() - y - DescUtils.borderWidth,
                    secondLeft + x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, getHeight() - y - DescUtils.borderWidth + (int) y);

            mTriangleRects[16 + i] = new RectF(firstLeft + x1 - DescUtils.widthFishka / 2, DescUtils.borderWidth,
                    firstLeft + x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, DescUtils.borderWidth + y);
            mTriangleRects[15 - i] = new RectF(firstLeft - x1 - DescUtils.widthFishka / 2, DescUtils.borderWidth,
                    firstLeft - x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, DescUtils.borderWidth + y);
            mTriangleRects[22 + i] = new RectF(secondLeft + x1 - DescUtils.widthFishka / 2, DescUtils.borderWidth,
                    secondLeft + x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, DescUtils.borderWidth + y);
            mTriangleRects[21 - i] = new RectF(secondLeft - x1 - DescUtils.widthFishka / 2, DescUtils.borderWidth,
                    secondLeft - x1 - DescUtils.widthFishka / 2 + DescUtils.widthFishka, DescUtils.borderWidth + y);

        }

    }

    /**
     * Point length grows along a circular arc that rises smallR over a half-width of 3 *
     * widthFishka; f is that circle's radius and f - y is the rise at x1. Example: height 600,
     * widthFishka 40 and borderWidth 20 give smallR 100, f 122 and a base of 180, so x1 = 20 gives
     * about 181.6 and x1 = 100 gives about 232.1. Because f is at least dist and callers pass at
     * most 2.5 * widthFishka, the square root never sees a negative value.
     */
    public float getTriangleHeight(float x1) {
        // Integer division happens before the conversion to float, so a height of 601 also gives
        // 100.
        float smallR = getHeight() / 6;
        float dist = DescUtils.widthFishka * 3;
        float f = smallR / 2 + (dist * dist) / (2 * smallR);
        float y = (float) Math.sqrt(f * f - x1 * x1);
        return (getHeight() / 2 - DescUtils.borderWidth - smallR) + (f - y);
    }

    /**
     * Returns the field itself, so callers share and can change these rects.
     */
    public RectF[] getTriangleRects() {
        return mTriangleRects;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    /**
     * Builds a translucent green rounded rect the size of DescUtils.rectCells[26] and wraps it as
     * a libGDX sprite at the right edge; drawTriangles depends on this sprite.
     */
    public void prepareSpadesForGL() {
        RectF rect = DescUtils.rectCells[26];
        Bitmap throwOut = Bitmap.createBitmap((int) rect.width(), (int) rect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(throwOut);
        // Local paint that shadows the shared tempPaint, leaving the field untouched.
        Paint tempPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tempPaint.setStrokeWidth(4);
        int min = DescUtils.borderWidth / 10;
        tempPaint.setStyle(Paint.Style.FILL);
        tempPaint.setColor(0x7C5AFF00);
        // The 2-pixel inset keeps the 4-pixel stroke, which is centered on the edge, inside the
        // bitmap.
        RectF draw = new RectF(2, 2, canvas.getWidth() - 2, canvas.getHeight() - 2);
        canvas.drawRoundRect(draw, min, min, tempPaint);
        tempPaint.setStyle(Paint.Style.STROKE);
        tempPaint.setColor(0xFF1EEF63);
        canvas.drawRoundRect(draw, min, min, tempPaint);
        throwOutAvailableSprite = new Sprite(new AndroidTexture(Pixmap.Format.RGBA8888, throwOut, true));
        throwOutAvailableSprite.setX(width - throwOutAvailableSprite.getWidth());
    }

    /**
     * Copies both lists, so the caller may reuse or clear its own lists afterwards.
     */
    public void setTriangles(List<Integer> allow, List<Integer> deny) {
        originalDenyCells.clear();
        originalDenyCells.addAll(deny);
        originalAllowCells.clear();
        originalAllowCells.addAll(allow);

        updateCells();
    }

    /**
     * Rebuilds the displayed lists from the originals. When inverted, only cells below 24 are kept
     * and mirrored as 23 - cell (5 becomes 18), and cell 26 sets the bottom flag while cell 27
     * sets the top flag. When not inverted, the lists are copied unchanged, including any values
     * from 24 upward, and 26 means top while 27 means bottom.
     */
    public void updateCells() {
        allowCells.clear();
        denyCells.clear();
        isThrowOutBottom = false;
        isThrowOutTop = false;
        if (isInverted) {
            // inverted board: cells are mirrored and the throw-out sides swap
            for (Integer cell : originalAllowCells) {
                if (cell < 24) {
                    allowCells.add(23 - cell);
                } else if (cell == 26) {
                    isThrowOutBottom = true;
                } else if (cell == 27) {
                    isThrowOutTop = true;
                }
            }
            for (Integer cell : originalDenyCells) {
                if (cell < 24) {
                    denyCells.add(23 - cell);
                }
            }
        } else {
            allowCells.addAll(originalAllowCells);
            for (Integer cell : originalAllowCells) {
                if (cell == 26) {
                    isThrowOutTop = true;
                } else if (cell == 27) {
                    isThrowOutBottom = true;
                }
            }
            denyCells.addAll(originalDenyCells);
        }
    }

    /**
     * Clears the originals as well, so a later updateCells, for example after setInverted, shows
     * nothing.
     */
    public void clearTriangles() {
        originalDenyCells.clear();
        originalAllowCells.clear();
        allowCells.clear();
        denyCells.clear();
        isThrowOutBottom = false;
        isThrowOutTop = false;
    }

    /**
     * Draws the drawable into a strip borderWidth wide and at least borderWidth tall, then erases
     * the triangle above the diagonal from (0,0) to (borderWidth, borderWidth), giving a 45-degree
     * corner. The caller owns the returned bitmap.
     */
    protected Bitmap makeCutEdge(Drawable drawable) {
        int height = Math.max(DescUtils.borderWidth, drawable.getIntrinsicHeight());
        Bitmap edge = Bitmap.createBitmap(DescUtils.borderWidth, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(edge);
        drawable.setBounds(0, 0, DescUtils.borderWidth, height);
        drawable.draw(canvas);
        Path path1 = new Path();
        path1.moveTo(0, 0);
        path1.lineTo(DescUtils.borderWidth, DescUtils.borderWidth);
        path1.lineTo(DescUtils.borderWidth, 0);
        path1.lineTo(0, 0);
        canvas.drawPath(path1, erasePaint);
        return edge;
    }


    /**
     * Builds one vertical and one horizontal strip, each with its corner cut on a diagonal.
     * Mirroring about width/4 and height/2 then places four copies of each strip around the half
     * board, and the opposite cuts let the strips meet along the diagonals.
     */
    protected void drawBorder(Canvas canvas, Drawable verticalBorderDrawable) {

        Bitmap bitmapVertical = Bitmap.createBitmap(DescUtils.borderWidth, DescUtils.height / 2, Bitmap.Config.ARGB_8888);

        Canvas canvas3 = new Canvas(bitmapVertical);
        verticalBorderDrawable.setBounds(0, 0, bitmapVertical.getWidth(), bitmapVertical.getHeight());
        verticalBorderDrawable.draw(canvas3);
        Path path2 = tempPath;
        path2.reset();
        path2.moveTo(0, 0);
        path2.lineTo(DescUtils.borderWidth, DescUtils.borderWidth);
        path2.lineTo(DescUtils.borderWidth, 0);
        path2.lineTo(0, 0);
        // Removes the upper-right corner triangle of the vertical strip.
        canvas3.drawPath(path2, erasePaint);

        drawVerticalLeftBorder(canvas, bitmapVertical);

        // Saving and restoring the canvas keeps the horizontal mirror from affecting the drawing
        // that follows.
        int save = canvas.save();
        canvas.scale(-1, 1, width / 4, height / 2);
        drawVerticalLeftBorder(canvas, bitmapVertical);
        canvas.restoreToCount(save);
        bitmapVertical.recycle();

        Bitmap bitmapHorizontal = Bitmap.createBitmap(DescUtils.width / 4, DescUtils.borderWidth, Bitmap.Config.ARGB_8888);

        Canvas canvas2 = new Canvas(bitmapHorizontal);
        canvas2.save();
        // Rotating about the point at half the strip's thickness makes the drawable, with its
        // bounds swapped, cover the strip exactly: corner (0,0) lands at (0, borderWidth) and
        // corner (borderWidth, width/4) lands at (width/4, 0).
        canvas2.rotate(-90, DescUtils.borderWidth / 2, DescUtils.borderWidth / 2);
        verticalBorderDrawable.setBounds(0, 0, bitmapHorizontal.getHeight(), bitmapHorizontal.getWidth());
        verticalBorderDrawable.draw(canvas2);
        canvas2.restore();

        // Cuts the lower-left triangle, the complement of the vertical strip's cut, so the two
        // strips fill each corner between them.
        path2.reset();
        path2.moveTo(0, 0);
        path2.lineTo(DescUtils.borderWidth, DescUtils.borderWidth);
        path2.lineTo(0, DescUtils.borderWidth);
        path2.lineTo(0, 0);
        canvas2.drawPath(path2, erasePaint);
        drawHorizontalTopBorder(canvas, bitmapHorizontal);

        save = canvas.save();
        canvas.scale(1, -1, width / 4, height / 2);
        drawHorizontalTopBorder(canvas, bitmapHorizontal);
        canvas.restoreToCount(save);
        bitmapHorizontal.recycle();

        Paint p = tempPaint;
        p.reset();
        p.setStrokeWidth(1);
        p.setColor(0xFF000000);
        p.setShader(null);
        p.setStyle(Paint.Style.STROKE);

        // A one-pixel black outline around the outer edge and another one along the inner edge of
        // the border.
        canvas.drawRect(0, 0, DescUtils.width / 2 - 1, height - 1, p);
        canvas.drawRect(DescUtils.borderWidth, DescUtils.borderWidth, DescUtils.width / 2 - DescUtils.borderWidth, height - DescUtils.borderWidth, p);
    }

    /**
     * Draws the strip at the top left and its mirror about width/4, which covers the top edge of
     * the half board.
     */
    private void drawHorizontalTopBorder(Canvas canvas, Bitmap bitmapHorizontal) {
        canvas.drawBitmap(bitmapHorizontal, 0, 0, null);
        int save = canvas.save();
        canvas.scale(-1, 1, width / 4, height / 2);

        canvas.drawBitmap(bitmapHorizontal, 0, 0, null);
        canvas.restoreToCount(save);
    }

    /**
     * A y-scale of -1 about height/2 mirrors the strip from the top-left corner down to the
     * bottom-left corner; the x pivot has no effect because x is not scaled.
     */
    private void drawVerticalLeftBorder(Canvas canvas, Bitmap bitmapVertical) {
        canvas.drawBitmap(bitmapVertical, 0, 0, null);

        int savedCount = canvas.save();
        canvas.scale(1, -1, width / 2, height / 2);

        canvas.drawBitmap(bitmapVertical, 0, 0, null);
        canvas.restoreToCount(savedCount);
    }

    /**
     * Uses a ready-made corner bitmap plus a drawable stretched between the corners, instead of
     * the cut strips used by the other overload.
     */
    protected void drawBorder(Canvas canvas, Bitmap verticalBorder, Drawable horizontalBorderDrawable) {
        //draw vertical borders
        canvas.drawBitmap(verticalBorder, 0, 0, null);
        Matrix matrix = new Matrix();
        // The flip maps y to -y, and translating by height brings the mirrored copy onto the
        // bottom-left corner.
        matrix.preScale(1, -1);
        matrix.postTranslate(0, height);

        canvas.drawBitmap(verticalBorder, matrix, null);

        horizontalBorderDrawable.setBounds(0, DescUtils.borderWidth, DescUtils.borderWidth, height - DescUtils.borderWidth);
        horizontalBorderDrawable.draw(canvas);

        // Scaling y by -1 and then rotating by 90 degrees maps (x, y) to (y, x), a transposed copy
        // at the origin; the next two steps mirror it about x = DescUtils.width / 2.
        matrix.setScale(1, -1);
        matrix.postRotate(90);

        canvas.drawBitmap(verticalBorder, matrix, null);

        matrix.postScale(-1, 1);
        matrix.postTranslate(DescUtils.width, 0);
        canvas.drawBitmap(verticalBorder, matrix, null);

        //draw horizontal borders
        canvas.save();
        // After this rotation, canvas point (x, y) lands at (-y, x), so bounds with negative y
        // from -DescUtils.width + borderWidth to -borderWidth cover x from borderWidth to
        // DescUtils.width - borderWidth, first along the top edge and then along the bottom edge.
        canvas.rotate(90, 0, 0);

        horizontalBorderDrawable.setBounds(0, -DescUtils.width + DescUtils.borderWidth, DescUtils.borderWidth, -DescUtils.borderWidth);
        horizontalBorderDrawable.draw(canvas);
        horizontalBorderDrawable.setBounds(height - DescUtils.borderWidth, -DescUtils.width + DescUtils.borderWidth, height, -DescUtils.borderWidth);
        horizontalBorderDrawable.draw(canvas);

        canvas.restore();

        // Rotating by -90 and shifting down by height places the corner bitmap at the bottom-left
        // corner.
        matrix.setRotate(-90);
        matrix.postTranslate(0, height);
        canvas.drawBitmap(verticalBorder, matrix, null);
        horizontalBorderDrawable.setBounds(DescUtils.width / 2 - DescUtils.borderWidth, DescUtils.borderWidth, DescUtils.width / 2, height - DescUtils.borderWidth);
        horizontalBorderDrawable.draw(canvas);

        Paint p = tempPaint;
        p.reset();
        p.setStrokeWidth(1);
        p.setColor(0xFF000000);
        p.setShader(null);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, DescUtils.width / 2 - 1, height - 1, p);
    }

    /**
     * The returned handle lets a caller set u_color, which the fragment shader adds to the color
     * and multiplies into the alpha.
     */
    protected void prepareBatch() {
        mBatch = new SpriteBatch();
        ShaderProgram shader = DescBackground.createShader();
        mBatch.setShader(shader);
        uColorHandle =
                shader.getUniformLocation("u_color");

    }

    /**
     * The vertex shader matches libGDX's default SpriteBatch shader. The fragment shader adds
     * u_color.rgb to the tinted texel and multiplies alpha by u_color.a, so u_color (0,0,0,1)
     * leaves sprites unchanged and (0.2,0,0,0.5) adds 0.2 to red and halves the alpha.
     */
    public static ShaderProgram createShader() {
        String vertexShader = "attribute vec4 a_position;\n" //
                + "attribute vec4 a_color;\n" //
                + "attribute vec2 a_texCoord0;\n" //
                + "uniform mat4 u_projTrans;\n" //
                + "varying vec4 v_color;\n" //
                + "varying vec2 v_texCoords;\n" //
                + "\n" //
                + "void main()\n" //
                + "{\n" //
                + "   v_color = a_color;\n" //
                + "   v_color.a = v_color.a * (255.0/254.0);\n" //
                + "   v_texCoords = a_texCoord0;\n" //
                + "   gl_Position =  u_projTrans * a_position;\n" //
                + "}\n";

        String fragmentShader = "#ifdef GL_ES\n" //
                + "#define LOWP lowp\n" //
                + "precision mediump float;\n" //
                + "#else\n" //
                + "#define LOWP \n" //
                + "#endif\n" //
                + "varying LOWP vec4 v_color;\n" //
                + "varying vec2 v_texCoords;\n" //
                + "uniform vec4 u_color;\n" //
                + "uniform sampler2D u_texture;\n" //
                + "void main()\n" //
                + "{\n"
                + "  vec4 color = v_color * texture2D(u_texture, v_texCoords);\n"
                + "  gl_FragColor = vec4(color.xyz+u_color.xyz,color.w*u_color.w);\n"
                + "}";

        ShaderProgram shader = new ShaderProgram(vertexShader, fragmentShader);
        // A failed compile throws at once, with the driver's log, instead of returning an unusable
        // program.
        if (shader.isCompiled() == false) {
            throw new IllegalArgumentException("Error compiling shader: " + shader.getLog());
        }
        return shader;
    }

    /**
     * Wraps each sprite draw in its own begin and end, so the batch must not already be drawing
     * when this is called, and prepareSpadesForGL must have run.
     */
    public void drawTriangles(Batch batch) {
        drawSpadesWithColor(allowCells, COLOR_TRIANGLE_ALLOW);
        drawSpadesWithColor(denyCells, COLOR_TRIANGLE_DENY);
        if (isThrowOutTop) {
            // In the y-up GL space, the top position mirrors the bottom position,
            // rectCells[26].top, about the board's vertical center.
            throwOutAvailableSprite.setY(height - throwOutAvailableSprite.getHeight() - DescUtils.rectCells[26].top);
            batch.begin();
            throwOutAvailableSprite.draw(batch);
            batch.end();
        }
        if (isThrowOutBottom) {
            throwOutAvailableSprite.setY(DescUtils.rectCells[26].top);
            batch.begin();
            throwOutAvailableSprite.draw(batch);
            batch.end();
        }
    }
}
