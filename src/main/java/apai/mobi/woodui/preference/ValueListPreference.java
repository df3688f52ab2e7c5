/*
 * Extends the stock list preference so the label of the chosen entry shows in a TextView in the
 * row's widget area, and restyles the choice dialog once it opens. setValueText keeps that label
 * in step with the value. It is called from view creation, initial-value setup and every setValue,
 * since the value can change before or after the row's view exists.
 */
package apai.mobi.woodui.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apai.mobi.woodui.dialog.WuiUtils;
import apai.mobi.woodui.drawable.RoundedTiledDrawable;

import library.apai.mobi.woodui.R;

public class ValueListPreference extends ListPreference {
	private static final String TAG = "ValueListPreference";
	private TextView mValueTextView;

	public ValueListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ValueListPreference(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		setWidgetLayoutResource(R.layout.wui_listpreferense_widget);
		TypedArray a = context
				.obtainStyledAttributes(new int[] { android.R.attr.layout });
		a.recycle();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View v = super.onCreateView(parent);
		// The TextView comes from the widget layout set in init, and it stays null until the row
		// view is first created.
		mValueTextView = (TextView) v.findViewById(R.id.wood_ui_preference_value);
		setValueText();
		return v;
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);

		if (getDialog() != null && getDialog().getWindow() != null) {
			RoundedTiledDrawable bg = new RoundedTiledDrawable(getContext().getResources(), R.drawable.wui_dialog_bg_tile);
			View view = getDialog().getWindow().getDecorView();
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			view.setBackgroundDrawable(bg);
			// Framework panels are looked up by resource name, and each result is null-checked
			// because the panel may not be in the dialog.
			view = view.findViewById(getContext().getResources().getIdentifier("topPanel", "id", "android"));
			if (view != null) view.setBackgroundResource(R.drawable.wui_alert_dialog_divider);
			ViewGroup panel = (ViewGroup) getDialog().getWindow().getDecorView().findViewById(getContext().getResources().getIdentifier("title_template", "id", "android"));
			// These padding values are raw pixels, not dp, and only the top and bottom change.
			if (panel != null)
				panel.setPadding(panel.getPaddingLeft(), 10, panel.getPaddingRight(), 10);
			if (getDialog() instanceof AlertDialog) {
				WuiUtils.decorateButton(((AlertDialog) getDialog()).getButton(Dialog.BUTTON_NEGATIVE));
			}
		}

	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		setValueText();
	}

	private void setValueText(){
		if (getValue()!=null && mValueTextView!=null) {
			int index = findIndexOfValue(getValue());
			// findIndexOfValue returns -1 for a value that is not among the entry values, and the
			// shown label is then left as it was.
			if(index != -1) {
				mValueTextView.setText(getEntries()[index]);
			}
		}
	}

	@Override
	public void setValue(String value) {
		super.setValue(value);
		setValueText();
	}
}
