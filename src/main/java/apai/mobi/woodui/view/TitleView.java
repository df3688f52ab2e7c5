/*
 * Attributes are read once in the constructor and built into paints by init, so later changes
 * reach only the text string. onMeasure sizes the view to the text bounds plus the stroke width,
 * onSizeChanged keeps the off-screen buffers the same size as the view, and onDraw builds the
 * layers through drawText. textBounds is shared state: onMeasure and onDraw refresh it before
 * drawText reads it to centre each pass, so every layer lands on the same pixels.
 */
package apai.mobi.woodui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import library.apai.mobi.woodui.R;

/**
 * Draws one centred line of text in layers: a light drop shadow, then the glyphs (filled with a
 * wood pattern when woodBackground is set), then, for the wood style, a dark inner shadow built
 * in two off-screen bitmaps the size of the view.
 */
public class TitleView extends View {
    private static final String TAG = "TitleView";
    private Bitmap bufferBitmap2;
    private Bitmap bufferBitmap;
    private Bitmap tileBitmap;
    private Canvas bufferCanvas;
    private Canvas bufferCanvas2;
    private Shader bitmapShader;
    private Paint textPaint;
    private Paint blurPaint;
    private Paint colorMatrixPaint;
    private Paint erasePaint;
    private Paint shadowPaint;

    /**
     * Packed ARGB with alpha 0xC7, so the flat text colour is partly see-through.
     */
    private int textColor = 0xC71C1010;
    /**
     * Width of the band cleared along the glyph outlines in the inner shadow; it is also added
     * twice to each measured dimension.
     */
    private float textStrokeSize = 1.5f;
    private int textSize = 120;
    /**
     * Blur radius in pixels for the inner shadow; only the styled constructor recomputes it.
     */
    private int innerShadowRadius = 10;
    private String text = "";
    private Typeface typeface = Typeface.DEFAULT;
    private boolean isWoodBackground = true;
    private Rect textBounds = new Rect();

    public TitleView(Context context) {
        super(context);
        init();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        textColor = typedArray.getColor(R.styleable.TitleView_textColor, textColor);
        textSize = typedArray.getDimensionPixelSize(R.styleable.TitleView_textSize, textSize);
        // Defaults to a twelfth of the text size read just above, so 96 px text gets an 8 px blur.
        innerShadowRadius = typedArray.getDimensionPixelOffset(R.styleable.TitleView_innerShadowRadius, textSize / 12);
        isWoodBackground = typedArray.getBoolean(R.styleable.TitleView_woodBackground, isWoodBackground);
        text = typedArray.getString(R.styleable.TitleView_text);
        // getString gives null when the attribute is absent; empty text keeps the later equals and
        // length calls working.
        if (text == null) {
            text = "";
        }
        int typefaceId = typedArray.getResourceId(R.styleable.TitleView_typeface, -1);
        if (typefaceId != -1 && !isInEditMode()) {
            typeface = Typeface.DEFAULT;
        }
        typedArray.recycle();
        init();
    }


    private void init() {
        // The pattern is decoded only for the wood style; MIRROR tiling reflects it at each edge
        // so repeated tiles meet without a hard seam.
        if (isWoodBackground) {
            tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wui_title_text_pattern);
            bitmapShader = new BitmapShader(tileBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        }

        // A software layer lets the blur mask filter render, because older hardware-accelerated
        // pipelines ignore mask filters.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        createPaints();
    }

    private void createPaints() {
        // 阴影
        shadowPaint = createPaint();
        // The shadow is translucent white, offset 1 px right and down. Because the shadow colour
        // is not opaque, its own alpha is used. The paint colour below has zero alpha, so the
        // glyphs themselves stay invisible and only the shadow shows.
        shadowPaint.setShadowLayer(1, 1, 1, 0x9FFFFFFF);
        shadowPaint.setColor(0xFFFFFF);

        // 文字
        textPaint = createPaint();
        textPaint.setColor(textColor);
        if (isWoodBackground) {
            // With the shader set, the wood pattern fills the glyphs in place of the flat colour.
            textPaint.setShader(bitmapShader);
        }


        // 内投影
        blurPaint = createPaint();
        // An INNER blur softens alpha only inside the glyph shapes and fades it toward their
        // outlines; nothing spreads outside.
        blurPaint.setMaskFilter(new BlurMaskFilter(innerShadowRadius, BlurMaskFilter.Blur.INNER));
        // The red never shows on screen. Its full red channel is the constant that the colour
        // matrix reads to invert the blur's alpha.
        blurPaint.setColor(Color.RED);

        // 色彩变换
        colorMatrixPaint = createPaint();
        colorMatrixPaint.setColorFilter(new ColorMatrixColorFilter(getColorMatrix()));

        // 擦除文字描边
        erasePaint = createPaint();
        erasePaint.setColor(0xFFFF);

        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeWidth(textStrokeSize);
        // CLEAR wipes the pixels under the stroke instead of painting them, which cuts the outline
        // band out of the shadow buffer.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

    /**
     * Every paint gets the same size and typeface, so all layers measure and place the glyphs the
     * same way.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            typeface = Typeface.DEFAULT;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Bounds are refreshed before any layer is drawn, so drawText centres every pass from the
        // same box.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        // 采用双缓冲方式处理
        //  1.阴影在主画布直接画
        drawText(canvas, shadowPaint);
        //  2.再画文字本体
        drawText(canvas, textPaint);

        // The inner shadow is built only for the wood style, the one its buffers are made for.
        if (!isWoodBackground) {
            return;
        }

        //  3.独立缓存上 画上 内投影
        // Both buffers are cleared first, so each draw starts from the current text alone.
        bufferBitmap.eraseColor(Color.TRANSPARENT);
        bufferBitmap2.eraseColor(Color.TRANSPARENT);
        // The red blur is drawn alone into the first buffer. Its alpha is high deep inside the
        // glyphs and low near their edges.
        drawText(bufferCanvas, blurPaint);

        //  4.内投影经色彩变换画到第二缓存，擦除文字描边后画到主画布
        bufferCanvas2.drawBitmap(bufferBitmap, 0, 0, colorMatrixPaint);
        // Clearing a textStrokeSize-wide band along the outlines keeps the darkening off the glyph
        // edges.
        drawText(bufferCanvas2, erasePaint);

        // The shadow buffer is drawn last, over the wood text already on the canvas.
        canvas.drawBitmap(bufferBitmap2, 0, 0, null);

    }


    private void drawText(Canvas canvas, Paint paint) {
        paint.setAntiAlias(true);
        // Each term is halved separately with integer division. The left edge is half the width
        // minus half the bounds' right, and the baseline puts the middle of the bounds at the
        // middle of the view. For a 400 x 150 view with right 300, top -90 and bottom 10: x = 200
        // - 150 = 50 and y = 75 - 5 + 45 = 115, so the glyphs span rows 25 to 125.
        canvas.drawText(text, getWidth() / 2 - textBounds.right / 2, getHeight() / 2 - textBounds.bottom / 2 - textBounds.top / 2, paint);
    }


    private ColorMatrix getColorMatrix() {
        // RGB 置零，alpha = 0.5 * R - 0.5 * A
        float[] matrixValue = new float[]{
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0, 0, 0, 0, 0,
                0.5f, 0, 0, -0.5f, 0
        };
        return new ColorMatrix(matrixValue);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d(TAG, "onSizeChanged " + text + " w:" + w);
        // The second buffer is rebuilt at every size change, the first only for the wood style.
        // Each old bitmap is recycled before it is replaced.
        if (bufferBitmap2 != null) {
            bufferBitmap2.recycle();
        }
        if (w > 0 && h > 0) {
            bufferBitmap2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas2 = new Canvas(bufferBitmap2);
        }
        if (!isWoodBackground) {
            return;
        }
        if (bufferBitmap != null) {
            bufferBitmap.recycle();
        }

        if (w > 0 && h > 0) {
            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bufferBitmap);
        }
    }

    public void setText(String text) {
        if (!this.text.equals(text)) {
            // Null is kept as empty text, as an unset text attribute is.
            this.text = text == null ? "" : text;
            // The measured size depends on the text bounds, so a changed string needs a new layout
            // pass, and a redraw in case its size stays the same.
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets a default size, which the setMeasuredDimension call at the end replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Bounds come from the text paint, so the wanted size follows the current string.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Width is taken from the bounds' right edge, not width(), which matches the centring in
        // drawText. For right 300 and height 100, the wanted size is 303 x 103.
        int desiredWidth = (int) (textBounds.right + textStrokeSize * 2);
        int desiredHeight = (int) (textBounds.height() + textStrokeSize * 2);


        int computedWidth = sizeWidth;
        int computedHeight = sizeHeight;
        switch (modeWidth) {
            case MeasureSpec.EXACTLY:
                computedWidth = sizeWidth;
                break;
            case MeasureSpec.AT_MOST:
                // AT_MOST caps the wanted size: with a 250 px limit, 303 becomes 250.
                computedWidth = Math.min(desiredWidth, sizeWidth);
                break;
            case MeasureSpec.UNSPECIFIED:
                computedWidth = desiredWidth;
                break;
        }
        switch (modeHeight) {
            case MeasureSpec.EXACTLY:
                computedHeight = sizeHeight;
                break;
            case MeasureSpec.AT_MOST:
                computedHeight = Math.min(desiredHeight, sizeHeight);
                break;
            case MeasureSpec.UNSPECIFIED:
                computedHeight = desiredHeight;
                break;
        }
        Log.d(TAG, "setMeasuredDimension: " + computedWidth);
        setMeasuredDimension(computedWidth, computedHeight);
    }
}
