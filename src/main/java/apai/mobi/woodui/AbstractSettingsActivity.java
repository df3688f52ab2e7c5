/*
 * Builds a tabbed settings screen from three subclass hooks: the tab count, the tab titles and one
 * preference XML per tab. onCreate fills two parallel button rows, one clickable and one of
 * highlighted copies, and creates one SettingFragment per tab. setActive then shows the highlight
 * for the chosen tab and puts that tab's fragment into the bordered content frame. Each
 * SettingFragment loads its XML when created. On every resume it asks the host activity for
 * getNewSettings keys and appends a colored marker to those preference titles until their values
 * change.
 */
package apai.mobi.woodui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import apai.mobi.woodui.drawable.WoodBorderDrawable;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import library.apai.mobi.woodui.R;

public abstract class AbstractSettingsActivity extends Activity {

    private static final String TAG = "SettingsActivity";

    /**
     * Set once in onCreate from getTabCount; the three arrays below all have this length.
     */
    private int tabCount;

    /**
     * Index i in tabViews, tabViewActives and tabFragments belongs to the same tab: its clickable
     * button, its highlighted copy and its settings page.
     */
    private View[] tabViews;
    private View[] tabViewActives;
    private Fragment[] tabFragments;

    private ViewGroup tabTitlesLayout;
    private ViewGroup tabTitlesLayoutActive;
    private FrameLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, this + "  onCreate");
        // The layout must be set first so the findViewById calls below find the content frame and
        // the two title rows.
        setContentView(R.layout.preference_tab_layout);
        WoodBorderDrawable woodBorderDrawable = new WoodBorderDrawable(getResources());
        containerLayout = (FrameLayout) findViewById(R.id.wood_ui_preference_fragment_content);
        containerLayout.setBackgroundDrawable(woodBorderDrawable);

        tabCount = getTabCount();
        tabTitlesLayout = (ViewGroup) findViewById(R.id.wood_ui_preference_categories);
        tabTitlesLayoutActive = (ViewGroup) findViewById(R.id.wood_ui_preference_categories_active);
        tabFragments = new Fragment[tabCount];
        tabViews = new View[tabCount];
        tabViewActives = new View[tabCount];
        // Fragments are created up front and kept in the array, so returning to a tab reuses the
        // same instance rather than building a new one.
        for (int i = 0; i < tabCount; i++) {
            final String text = getTabTitle(i);
            final int index = i;
            View tabButton = constructTabButton(text, index);
            tabTitlesLayout.addView(tabButton);
            // Called after addView because the LinearLayout parent assigns the layout params that
            // setLayoutParamsToView casts and edits.
            setLayoutParamsToView(tabButton);
            tabViews[i] = tabButton;

            View tabButtonActive = constructTabButtonActive(text);
            tabTitlesLayoutActive.addView(tabButtonActive);
            setLayoutParamsToView(tabButtonActive);
            tabViewActives[i] = tabButtonActive;

            tabFragments[i] = SettingFragment.create(getTabResXml(i));
        }
        // Opens the first tab, so getTabCount is expected to return at least one.
        setActive(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, this + "  onDestroy");
    }

    /**
     * Shows only the highlighted copy for index, then adds or replaces the page in the content
     * frame.
     */
    private void setActive(int index) {
        // INVISIBLE rather than GONE keeps each hidden copy's space, so the highlight row stays
        // aligned with the clickable row.
        for (View v : tabViewActives) {
            v.setVisibility(View.INVISIBLE);
        }
        tabViewActives[index].setVisibility(View.VISIBLE);
        // The shared tag marks whichever tab page is in the frame. The first call finds none and
        // adds; later calls replace, which removes the shown page before inserting the new one.
        if (getFragmentManager().findFragmentByTag(SettingFragment.TAG) == null) {
            Log.d(TAG, "ADD ");
            getFragmentManager().beginTransaction().add(R.id.wood_ui_preference_fragment_content, tabFragments[index], SettingFragment.TAG).commit();
        } else {
            Log.d(TAG, "REPLACE");
            getFragmentManager().beginTransaction().replace(R.id.wood_ui_preference_fragment_content, tabFragments[index], SettingFragment.TAG).commit();
        }
    }

    protected abstract int getTabCount();

    protected abstract String getTabTitle(int index);

    protected abstract int getTabResXml(int index);

    /**
     * Return list of keys, corresponding to preferences, that should be shown new
     */
    public Set<String> getNewSettings() {
        // The default marks nothing; subclasses override it, and SettingFragment reads it again on
        // every resume.
        return Collections.emptySet();
    }

    /**
     * Landscape (width greater than height) stacks the tabs as full-width rows of their own
     * height. Portrait gives each tab zero width and weight 1, so equal-weighted tabs share the
     * row's width evenly.
     */
    private void setLayoutParamsToView(View tabButton) {
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) tabButton.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        if (metrics.widthPixels > metrics.heightPixels) {
            linearParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
            linearParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            linearParams1.height = LinearLayout.LayoutParams.MATCH_PARENT;
            linearParams1.width = 0;
            linearParams1.weight = 1;
        }
        tabButton.setLayoutParams(linearParams1);
    }


    /**
     * Builds the clickable tab button; the listener captures index, so a click switches to that
     * tab.
     */
    private View constructTabButton(String text, final int index) {
        Button categoryButton = new Button(this);
        categoryButton.setTextColor(0xFF331A0C);
        categoryButton.setShadowLayer(1, 0, 1, 0xC1FCEBDC);
        categoryButton.setBackgroundResource(R.drawable.wui_settings_item);
        categoryButton.setText(text);

        categoryButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.wui_group_text_size));
        categoryButton.setTypeface(categoryButton.getTypeface(), Typeface.BOLD);
        categoryButton.setGravity(Gravity.CENTER);
        categoryButton.setEllipsize(TextUtils.TruncateAt.END);
        categoryButton.setSingleLine();
        int p = (int) getResources().getDimension(R.dimen.wui_group_padding);
        categoryButton.setPadding(p, p, p, p);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActive(index);
            }
        });
        return categoryButton;
    }

    /**
     * Same look as the clickable button but with the active background, no click listener, its own
     * right and bottom padding, and hidden until setActive shows it.
     */
    private View constructTabButtonActive(String text) {
        Button categoryButtonActive = new Button(this);
        categoryButtonActive.setTextColor(0xFF331A0C);
        categoryButtonActive.setShadowLayer(1, 0, 1, 0xC1FCEBDC);
        categoryButtonActive.setBackgroundResource(R.drawable.wui_settings_item_act2);

        categoryButtonActive.setText(text);

        categoryButtonActive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.wui_group_text_size));
        categoryButtonActive.setTypeface(categoryButtonActive.getTypeface(), Typeface.BOLD);
        categoryButtonActive.setSingleLine();

        categoryButtonActive.setEllipsize(TextUtils.TruncateAt.END);
        categoryButtonActive.setGravity(Gravity.CENTER);
        categoryButtonActive.setVisibility(View.INVISIBLE);
        int p = (int) getResources().getDimension(R.dimen.wui_group_padding);
        categoryButtonActive.setPadding(p, p, getResources().getDimensionPixelSize(R.dimen.wui_settings__tab_active_right_padding),
                getResources().getDimensionPixelSize(R.dimen.wui_settings__tab_active_bottom_padding));
        return categoryButtonActive;
    }

    /**
     * Preference page for one tab; the XML resource id travels in the arguments Bundle, which the
     * framework keeps when it re-creates the fragment.
     */
    public static class SettingFragment extends PreferenceFragment {

        static final String TAG = "SettingFragment";
        private static final String BUNDLE_XML_ID = "xml id";
        /**
         * Keys to mark, refreshed from the host activity on each resume.
         */
        private Set<String> newSettings = new HashSet<String>();

        public SettingFragment() {
            super();
            Log.d(TAG, this + " constructor");
        }

        /**
         * Use this instead of the bare constructor: without arguments getXmlId returns 0 and
         * onCreate loads nothing.
         */
        public static SettingFragment create(int xmlId) {
            SettingFragment fragment = new SettingFragment();
            Bundle b = new Bundle();
            b.putInt(BUNDLE_XML_ID, xmlId);
            fragment.setArguments(b);
            Log.d(TAG, fragment + " get");
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            Log.d(TAG, this + " onAttach");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            Log.d(TAG, this + " onDestroy");
        }

        private int getXmlId() {
            final Bundle args = getArguments();
            if (args == null) {
                return 0;
            }
            return args.getInt(BUNDLE_XML_ID);
        }

        @Override
        public void onResume() {
            super.onResume();
            Activity activity = getActivity();
            // When the host is another activity, the set is left as it was, which starts out
            // empty.
            if (activity instanceof AbstractSettingsActivity) {
                newSettings.clear();
                newSettings.addAll(((AbstractSettingsActivity) activity).getNewSettings());
            }
            for (String key : newSettings) {
                Preference preference = findPreference(key);
                if (preference == null) {
                    continue;
                }
                CharSequence oldTitle = preference.getTitle();
                String newMarkerText = " " + getString(R.string.wui_settings_new);
                // Marked on an earlier resume: the title keeps its one marker.
                if (oldTitle instanceof Spannable && oldTitle.toString().endsWith(newMarkerText)) {
                    continue;
                }
                Spannable spannable = new SpannableString(preference.getTitle() + newMarkerText);
                // Example: a 5-character title and a marker of 4 characters including its leading
                // space give a text of length 9, and the blue span covers indices 5 to 9.
                spannable.setSpan(new ForegroundColorSpan(Color.BLUE), spannable.length() - newMarkerText.length(),
                        spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                preference.setTitle(spannable);
                // Replaces any change listener already set on this preference. The first change
                // puts back the unmarked title and returns true, so the new value is still stored.
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        preference.setTitle(oldTitle);
                        return true;
                    }
                });
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.d(TAG, this + " onCreate");
            int xmlId = getXmlId();
            // No resource id leaves the page empty.
            if (xmlId == 0) {
                return;
            }
            // With readAgain false, XML defaults are written only if defaults have not been set
            // before, so values the user already stored are kept.
            PreferenceManager.setDefaultValues(getActivity(), xmlId, false);
            addPreferencesFromResource(xmlId);
            setRetainInstance(false);
        }


    }
}
