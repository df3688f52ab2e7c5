/*
 * Shows a dropdown Spinner in a preference row and stores the chosen entry value as a string under
 * the preference key. Entries and values come from the android:entries and android:entryValues
 * resources at construction. The selected position is kept in current. It is first filled from the
 * persisted string, then in onBindView from the XML default or position 0. Each user selection
 * writes values[current] back at once, and a non-persistent preference carries the arrays and
 * position through SavedState instead.
 */
package apai.mobi.woodui.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import apai.mobi.woodui.SpinnerDecorAdapter;
import apai.mobi.woodui.drawable.PopupDrawable;

import library.apai.mobi.woodui.R;

public class WoodSpinnerPreference extends Preference {

	/**
	 * Namespace of the framework attributes, so entries and entryValues are read from the raw
	 * attribute set rather than through a styleable.
	 */
	private final String xmlns = "http://schemas.android.com/apk/res/android";

	/**
	 * Shared index into entries and values; -1 means no match has been found yet.
	 */
	private int current;
	private String defaultValue;
	private String[] entries;
	private String[] values;

	public WoodSpinnerPreference(final Context context) {
		this(context, null);
	}

	public WoodSpinnerPreference(final Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.preferenceStyle);
	}

	public WoodSpinnerPreference(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.current = -1;

		setWidgetLayoutResource(R.layout.preference_spinner_widget);

		// Both arrays must be present and of equal length, because one position indexes both;
		// otherwise construction fails with IllegalArgumentException.
		int res = attrs.getAttributeResourceValue(xmlns, "entries", -1);
		if (res != -1) {
			this.entries = context.getResources().getStringArray(res);
		}
		if (this.entries == null) {
			throw new IllegalArgumentException("No entries provided!");
		}

		res = attrs.getAttributeResourceValue(xmlns, "entryValues", -1);
		if (res != -1) {
			this.values = context.getResources().getStringArray(res);
		}
		if (this.values == null) {
			throw new IllegalArgumentException("No entryValues provided!");
		}

		if (this.values.length != this.entries.length) {
			throw new IllegalArgumentException("Different length in entries and entryValues");
		}
	}

	@Override
	protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
		// Matching is case-insensitive and ignores restorePersistedValue and the passed default.
		// An unknown or missing persisted string leaves current at -1 for onBindView to resolve.
		final String value = getPersistedString(null);
		if (value == null)
			return;

		for (int i = 0; i < values.length; i++) {
			if (value.equalsIgnoreCase(values[i])) {
				current = i;
				return;
			}
		}
	}

	@Override
	protected String onGetDefaultValue(final TypedArray a, final int index) {
		defaultValue = a.getString(index);
		return defaultValue;
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);

		final Spinner spinner = (Spinner) view.findViewById(R.id.wood_ui_preference_spinner);
		final SpinnerDecorAdapter adapter = new SpinnerDecorAdapter(getContext(), android.R.layout.simple_spinner_item, android.R.id.text1, entries);
		adapter.setDropDownViewResource(R.layout.wui_spinner_item);
		spinner.setAdapter(adapter);

		// Fallback order is the persisted match, then the XML default, then the first entry. For
		// values {a, b} with nothing stored and a default of "B", current becomes 1.
		if (current == -1 && defaultValue != null) {
			for (int i = 0; i < values.length; i++) {
				if (defaultValue.equalsIgnoreCase(values[i])) {
					current = i;
					break;
				}
			}
		}
		if (current == -1) {
			current = 0;
		}

		spinner.setSelection(current);
		adapter.setActive(spinner.getSelectedItemPosition());
		spinner.setPopupBackgroundDrawable(new PopupDrawable(getContext()));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				adapter.setActive(position);
				current = position;
				save();
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
				adapter.setActive(-1);
			}
		});
	}

	private void save() {
		// apply commits asynchronously, and the string stored is the entry value, not the
		// displayed label.
		getEditor().putString(getKey(), values[current]).apply();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superstate = super.onSaveInstanceState();
		// A persistent preference can be rebuilt from its stored value, so only a non-persistent
		// one saves its arrays and position.
		if (isPersistent()) {
			return superstate;
		}

		final SavedState myState = new SavedState(superstate);
		myState.entries = entries;
		myState.values = values;
		myState.current = current;
		return myState;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		// The exact class is compared, so only a SavedState of this class is unpacked; any other
		// state goes to the superclass untouched.
		if (state != null && state.getClass().equals(SavedState.class)) {
			final SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());

			this.entries = myState.entries;
			this.values = myState.values;
			this.current = myState.current;
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	static class SavedState extends BaseSavedState {

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

			public SavedState createFromParcel(final Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		private int current = -1;
		private String[] entries;
		private String[] values;

		public SavedState(final Parcel source) {
			super(source);
			this.entries = source.createStringArray();
			this.values = source.createStringArray();
			this.current = source.readInt();
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			// The field order here must match the Parcel constructor: entries, values, then
			// current.
			super.writeToParcel(dest, flags);
			dest.writeStringArray(entries);
			dest.writeStringArray(values);
			dest.writeInt(current);
		}
	}
}
