/*
 * Image view that shows a fixed back-button drawable, loaded each time it is attached to a window.
 */
package apai.mobi.woodui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import library.apai.mobi.woodui.R;

public class WuiBackView extends AppCompatImageView {

    public WuiBackView(Context context) {
        super(context);
        init();
    }

    public WuiBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WuiBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Set here instead of in the constructors, so it replaces any image assigned before
        // attach, such as one from XML.
        setImageResource(R.drawable.wui_back_selector);
    }


}
