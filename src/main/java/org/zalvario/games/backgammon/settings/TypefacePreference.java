/*
 * Preference that opens a dialog of radio buttons, one per name from TypefaceManager, each drawn
 * in its own font. Clicking a button commits that name under the chat typeface key and notifies
 * dependent preferences; the dialog stays open until Close is pressed.
 */
package org.zalvario.games.backgammon.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import apai.mobi.woodui.dialog.WuiUtils;
import apai.mobi.woodui.drawable.RoundedTiledDrawable;

import org.zalvario.games.backgammon.R;

public class TypefacePreference extends Preference {

    public TypefacePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public TypefacePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TypefacePreference(Context context) {
        super(context);
        init(context);
    }

    /**
     * All three constructors route here; the click listener returns true to mark the click
     * handled.
     */
    private void init(Context context) {

        setOnPreferenceClickListener(preference -> {
            showTypefaceDialog();
            return true;
        });
    }

    /**
     * Requires TypefaceManager.init to have run. The stored name, or Default when absent, checks
     * the matching button; a stored name not in the map checks none.
     */
    private void showTypefaceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        RadioGroup rg = new RadioGroup(getContext());

        String key = getContext().getString(R.string.settings_chat_typeface_key);
        String selected = getSharedPreferences().getString(key, TypefaceManager.DEFAULT_TYPEFACE);

        for (String typeface : TypefaceManager.get().getTypefaceNames()) {
            RadioButton rb = new RadioButton(getContext());
            rb.setText(typeface);
            rb.setTypeface(TypefaceManager.get().getTypeface(typeface));
            rg.addView(rb);
            if (selected.equals(typeface)) rb.setChecked(true);

            rb.setOnClickListener(v -> {
                // Each lambda captures its own loop name, so a button writes the font it shows.
                getSharedPreferences().edit().putString(key, typeface).commit();
                notifyDependencyChange(false);
            });
        }

        builder.setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss());

        builder.setView(rg);

        AlertDialog dialog = builder.create();
        RoundedTiledDrawable drawable = new RoundedTiledDrawable(getContext().getResources(), R.drawable.aa_popup_background);
        // The dialog is shown before styling because AlertDialog creates its buttons only once
        // shown, and getButton returns null before that.
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        root.setBackgroundDrawable(drawable);
        WuiUtils.decorateButton(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
    }
}
