package org.zalvario.games.backgammon.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.WAndroid_rulesActivity;
import org.zalvario.games.backgammon.achiev.BotAchieveActivity;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.LoginActivity;

/**
 * The launcher: Play (the play menu), Rules, Settings, Stats, Achievements, sound and language.
 * A first start goes through the terms of use; backing out of them closes the app.
 */
public class StartActivity extends Activity {

	private static final int REQUEST_TERMS = 1;

	private View mNewSettingBadge;
	private ImageView mSoundButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(library.apai.mobi.woodui.R.layout.wui_start_activity);

		findViewById(R.id.start_activity_button_play).setOnClickListener(view -> showPlayMenu());
		findViewById(R.id.start_activity_rules).setOnClickListener(view -> start(WAndroid_rulesActivity.class));
		findViewById(R.id.start_activity_setting).setOnClickListener(view -> start(SettingsActivity.class));
		findViewById(R.id.start_activity_stats).setOnClickListener(view -> start(StatisticsActivity.class));
		findViewById(R.id.start_activity_achievs).setOnClickListener(view -> start(BotAchieveActivity.class));
		findViewById(R.id.start_activity_lang).setOnClickListener(view -> showLangPopup());
		mNewSettingBadge = findViewById(R.id.start_activity_new_setting);
		mSoundButton = (ImageView) findViewById(R.id.start_activity_sound);
		mSoundButton.setOnClickListener(view -> {
			PreferenceUtils.get().setSound(!PreferenceUtils.get().isSound());
			showSound();
		});

		// Asked once: a recreated screen already went through it.
		if (savedInstanceState == null && !PreferenceUtils.get().isTermsAgreed()) {
			startActivityForResult(new Intent(this, TermsAgreeActivity.class), REQUEST_TERMS);
		}
		Utils.hideSystemBarsModern(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mNewSettingBadge.setVisibility(PreferenceUtils.get().isAnySettingsNew() ? View.VISIBLE : View.GONE);
		showSound();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TERMS && resultCode != RESULT_OK) {
			finish();
		}
	}

	private void start(Class<? extends Activity> activity) {
		startActivity(new Intent(this, activity));
	}

	private void showSound() {
		mSoundButton.setImageResource(PreferenceUtils.get().isSound()
				? library.apai.mobi.woodui.R.drawable.wui_button_sound : library.apai.mobi.woodui.R.drawable.wui_button_sound_off);
	}

	private Dialog createPopup(int layout) {
		Dialog dialog = new Dialog(this, library.apai.mobi.woodui.R.style.WuiDialogTheme);
		dialog.setContentView(layout);
		return dialog;
	}

	private void showPlayMenu() {
		final Dialog menu = createPopup(library.apai.mobi.woodui.R.layout.wui_play_menu_layout);
		menu.findViewById(library.apai.mobi.woodui.R.id.wui_play_activity_bot).setOnClickListener(view -> { menu.dismiss(); start(BotActivity.class); });
		menu.findViewById(library.apai.mobi.woodui.R.id.wui_play_activity_2_players).setOnClickListener(view -> { menu.dismiss(); start(HotsitActivity.class); });
		menu.findViewById(library.apai.mobi.woodui.R.id.wui_play_activity_internet).setOnClickListener(view -> { menu.dismiss(); start(LoginActivity.class); });
		menu.findViewById(library.apai.mobi.woodui.R.id.wui_play_activity_bt).setOnClickListener(view -> { menu.dismiss(); start(BlueToothActivity.class); });
		menu.show();
	}

	private void showLangPopup() {
		final Dialog popup = createPopup(R.layout.lang_popup);
		popup.findViewById(R.id.lang_english).setOnClickListener(view -> setLang(popup, PreferenceUtils.ENG_LANG));
		popup.findViewById(R.id.lang_russian).setOnClickListener(view -> setLang(popup, PreferenceUtils.RU_LANG));
		popup.show();
	}

	private void setLang(Dialog popup, String lang) {
		popup.dismiss();
		// A Configuration comes back only when the language changed.
		if (PreferenceUtils.get().setLang(lang, this) != null) {
			recreate();
		}
	}
}
