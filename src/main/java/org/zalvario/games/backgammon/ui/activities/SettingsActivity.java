package org.zalvario.games.backgammon.ui.activities;

import android.content.Context;

import java.util.Set;

import apai.mobi.woodui.AbstractSettingsActivity;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

/**
 * The settings screen: one woodui tab per preference XML.
 */
public class SettingsActivity extends AbstractSettingsActivity {

	private static final int[] TAB_TITLES = {R.string.settings_group_general, R.string.settings_group_grafics,
			R.string.settings_group_sound, R.string.settings_group_chat};
	private static final int[] TAB_XMLS = {R.xml.settings_general, R.xml.settings_graphic,
			R.xml.settings_sound, R.xml.settings_chat};

	@Override
	protected int getTabCount() {
		return TAB_XMLS.length;
	}

	@Override
	protected String getTabTitle(int index) {
		return getString(TAB_TITLES[index]);
	}

	@Override
	protected int getTabResXml(int index) {
		return TAB_XMLS[index];
	}

	@Override
	public Set<String> getNewSettings() {
		return PreferenceUtils.get().getNewSettings();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
	}
}
