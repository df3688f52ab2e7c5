/*
 * Static helpers that restyle a stock AlertDialog's buttons and window with the library's
 * drawables, skipping any part they cannot find.
 */
package apai.mobi.woodui.dialog;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import apai.mobi.woodui.drawable.RoundedTiledDrawable;

import library.apai.mobi.woodui.R;

public class WuiUtils {

    public static void decorateButton(Button button) {
        // A dialog may lack a given button, so null is ignored.
        if (button == null) {
            return;
        }

        button.setTextColor(0xff5C2E24);
        button.setShadowLayer(1, 0, 1, 0xffEEEEEE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, button.getResources().getDimension(R.dimen.wui_alert_dialog_button_text_size));
        button.setTypeface(button.getTypeface(), Typeface.BOLD);
        button.setBackgroundResource(R.drawable.wui_alert_dialog_button);
        // Clears the parent's and grandparent's backgrounds so the stock button-bar background
        // does not show around the new button background.
        ViewParent p = button.getParent();
        if (p != null && p instanceof View) {
            ((View) p).setBackgroundDrawable(null);
            p = p.getParent();
            if (p != null && p instanceof View) {
                ((View) p).setBackgroundDrawable(null);
            }
        }
    }

    public static void decorateDialog(AlertDialog dialog) {
        if (dialog.getWindow() == null) {
            return;
        }
        View decor = dialog.getWindow().getDecorView();
        decor.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        decor.setBackgroundDrawable(new RoundedTiledDrawable(dialog.getContext().getResources()));

        // Platform-internal ids are resolved by name at run time. getIdentifier returns 0 for an
        // unknown name, and the null checks skip any view that is not found.
        View titleDividerView = decor.findViewById(dialog.getContext().getResources().getIdentifier("topPanel", "id", "android")); //android.R.id.topPanel
        if (titleDividerView != null) {
            titleDividerView.setBackgroundResource(R.drawable.wui_alert_dialog_divider);
        }
        ViewGroup group = (ViewGroup) decor.findViewById(dialog.getContext().getResources().getIdentifier("title_template", "id", "android"));
        if (group != null){
            // setPadding takes raw pixels, so 10 is 10 px on every screen density.
            group.setPadding(group.getPaddingLeft(), 10, group.getPaddingRight(), 10);           
        }
    }


}
