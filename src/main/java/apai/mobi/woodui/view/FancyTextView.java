/*
 * Draws TextView text in up to two passes: an outline pass with the stroke colour and width, then
 * the normal fill pass in the text's own colour, optionally with an emboss mask filter. Both
 * passes are shifted by a set offset while the view is pressed. Styling values come from the
 * FancyTextView styleable in the constructors that take attributes. The one-argument constructor
 * keeps the field defaults, which leave the outline off. Colours are swapped between passes by
 * writing TextView's private current-colour field through reflection.
 */
package apai.mobi.woodui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import library.apai.mobi.woodui.R;

public class FancyTextView extends TextView {

    private static final String TAG = "FancyTextView";
    private int strokeColor;
    private int strokeWidth;

    /**
     * Emboss parameters are passed unchanged to EmbossMaskFilter; embossDirection is the light
     * direction as x, y, z.
     */
    private float embossAmbient = 0.5f, embossSpecular = 10, embossBlur = 4;
    private float[] embossDirection = new float[]{0, -1, 0.5f};

    private int textPressedColor;
    private int pressedOffsetY;
    private int pressedOffsetX;

    private boolean emboss = true;

    public FancyTextView(Context context) {
        super(context);
        init();
    }

    public FancyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(context, attrs);
        init();
    }

    public FancyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttrs(context, attrs);
        init();
    }

    private void loadAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyTextView);
        strokeColor = a.getColor(R.styleable.FancyTextView_textStrokeColor, strokeColor);
        strokeWidth = a.getDimensionPixelSize(R.styleable.FancyTextView_textStrokeSize, strokeWidth);

        emboss = a.getBoolean(R.styleable.FancyTextView_emboss, emboss);

        embossDirection[0] = a.getFloat(R.styleable.FancyTextView_embossX, embossDirection[0]);
        embossDirection[1] = a.getFloat(R.styleable.FancyTextView_embossX, embossDirection[1]);
        embossDirection[2] = a.getFloat(R.styleable.FancyTextView_embossX, embossDirection[2]);
        embossAmbient = a.getFloat(R.styleable.FancyTextView_embossAmbient, embossAmbient);
        embossSpecular = a.getFloat(R.styleable.FancyTextView_embossSpecular, embossSpecular);
        embossBlur = a.getFloat(R.styleable.FancyTextView_embossBlur, embossBlur);

        textPressedColor = a.getColor(R.styleable.FancyTextView_textPressedColor, textPressedColor);
        pressedOffsetY = a.getDimensionPixelSize(R.styleable.FancyTextView_pressedOffsetY, 0);
        pressedOffsetX = a.getDimensionPixelSize(R.styleable.FancyTextView_pressedOffsetX, 0);

        a.recycle();
    }

    private void init() {
        // Mask filters such as EmbossMaskFilter are not applied under hardware acceleration, so
        // this view renders in software.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            super.onDraw(canvas);
            return;
        }
        int states = 0;
        // The shift applies only when both offsets are non-zero. The same test guards the restore
        // below, so save and restore stay paired.
        if (pressedOffsetX != 0 && pressedOffsetY != 0 && isPressed()) {
            states = canvas.save();
            canvas.translate(pressedOffsetX, pressedOffsetY);
        }
        // The real text colour is captured before the outline pass replaces it, and it is put back
        // for the fill pass.
        int old = getCurrentTextColor();
        TextPaint textPaint = getPaint();
        // The filter is cleared on every frame so the outline pass is never embossed and a
        // disabled emboss leaves no filter behind.
        textPaint.setMaskFilter(null);
        // The outline is drawn only when both the width and the colour are non-zero.
        if (strokeWidth != 0 && strokeColor != 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeMiter(10);
            textPaint.setAntiAlias(true);
            setCurColor(strokeColor);
            textPaint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
        }
        textPaint.setStyle(Paint.Style.FILL);
        if (emboss) {
            setupEmboss();
        }
        setCurColor(old);
        super.onDraw(canvas);
        if (pressedOffsetX != 0 && pressedOffsetY != 0 && isPressed()) {
            canvas.restoreToCount(states);
        }
    }

    private void setCurColor(int color) {
        Log.d(TAG, "Cur Color:" + getCurrentTextColor() + "  new :" + color);
        Log.d(TAG, "Color:" + getCurrentTextColor());
        try {
            // Setting the private field changes the colour the next super.onDraw uses without
            // calling setTextColor, which would request another redraw from inside onDraw. If the
            // field cannot be found or set, the stack trace is printed and the colour stays as it
            // was.
            Field mFieldCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
            mFieldCurTextColor.setAccessible(true);
            mFieldCurTextColor.set(this, color);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Color:" + getCurrentTextColor());
    }

    private void setupEmboss() {
        EmbossMaskFilter f = new EmbossMaskFilter(embossDirection, embossAmbient, embossSpecular, embossBlur);
        getPaint().setMaskFilter(f);

    }

}
