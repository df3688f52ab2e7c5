/*
 * Shows the player's statistics against bots in a full-screen activity with no title bar, reading
 * every counter from a BotStatisticManager created in onCreate. The counters are loaded in
 * onResume rather than onCreate, so they are refreshed each time the screen comes back, for
 * example after the dice statistics screen. Clearing asks for confirmation first, then resets the
 * manager and reloads the same views. The win percentage is shown with two decimals, and matching
 * enter and exit animations wrap the screen's lifetime.
 */
package org.zalvario.games.backgammon.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import apai.mobi.woodui.dialog.WuiAlertDialog;
import apai.mobi.woodui.view.TitleView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.Utils;

public class StatisticsActivity extends Activity {

	BotStatisticManager mrBotsStatManager;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Applies the enter animation for this screen; finish applies the matching exit animation.
		overridePendingTransition(R.anim.web_profile_enter,R.anim.none);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Android requires window features to be requested before setContentView adds content, so
		// this must stay above the next call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(library.apai.mobi.woodui.R.layout.wui_statistic_activity);

		findViewById(library.apai.mobi.woodui.R.id.stat_activity_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearStatistics();
			}
		});

		findViewById(library.apai.mobi.woodui.R.id.stat_activity_dice_stat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDicesStatistic();
			}
		});

		findViewById(R.id.start_activity_back).setOnClickListener(view -> {
			finish();
		});

		// Must exist before onResume, which calls loadStatValues, and before any click on the
		// clear button can reset it.
		mrBotsStatManager = new BotStatisticManager();

		Utils.hideSystemBarsModern(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context before the superclass stores it, so strings and resources resolve
		// in the locale chosen in preferences.
		newBase = PreferenceUtils.getLocalisedContext(newBase);
		super.attachBaseContext(newBase);
	}

	/**
	 * Fills each counter view with its value narrowed to int, then derives the win percentage from
	 * all wins over games played.
	 */
	private void loadStatValues() {
		setValue(library.apai.mobi.woodui.R.id.stat_activity_games, (int) mrBotsStatManager.getGamesPlayed());
		setValue(library.apai.mobi.woodui.R.id.stat_activity_wins, (int) mrBotsStatManager.getWins());
		setValue(library.apai.mobi.woodui.R.id.stat_activity_wins_mars, (int) mrBotsStatManager.getWinsMars());
		setValue(library.apai.mobi.woodui.R.id.stat_activity_wins_home_mars, (int) mrBotsStatManager.getWinsHomeMars());
		setValue(library.apai.mobi.woodui.R.id.stat_activity_wins_koks, (int) mrBotsStatManager.getWinsKoks());
		setValue(library.apai.mobi.woodui.R.id.stat_activity_wins_in_pow, (int) mrBotsStatManager.getWinsStreak());
		setValue(library.apai.mobi.woodui.R.id.stat_activity_loses, (int) mrBotsStatManager.getLoses());
		float gamesPlayed = mrBotsStatManager.getGamesPlayed();
		TitleView percentView = (TitleView) findViewById(library.apai.mobi.woodui.R.id.stat_activity_percent);
		// With no games played, float division would give NaN or Infinity, so a fixed 0% is shown
		// instead.
		if (gamesPlayed == 0) {
			percentView.setText("0%");
		} else {
			// Scales by 10000 and truncates to keep two decimals without rounding. For example, 7
			// wins in 9 games gives 70000 / 9 = 7777.7, truncated to 7777, which becomes 77.77%.
			float percentFloat = (int) (mrBotsStatManager.getAllWins() * 10000L / gamesPlayed);
			String proc = String.valueOf(percentFloat / 100f) + "%";
			percentView.setText(proc);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the numbers current after returning from another screen.
		loadStatValues();
	}

	private void setValue(final int id, int value) {
		((TextView) findViewById(id)).setText(String.valueOf(value));
	}

	private void showDicesStatistic() {
		final Intent dicesStatIntend = new Intent() ;
		dicesStatIntend.setClass(this, DiceStatisticsActivity.class);
		startActivity(dicesStatIntend);
	}

	public void clearStatistics() {
		final WuiAlertDialog.Builder builder = new WuiAlertDialog.Builder() ;
		builder.setTitle(getString(library.apai.mobi.woodui.R.string.dice_stat_reset_title))
				.setMessage(getString(R.string.menu_clear_ask))
				.setPositiveButton(dialog -> {
					// Resets first, then reloads, so the views show the cleared counters at once.
					mrBotsStatManager.reset();
					loadStatValues();
				});
		builder.create(this).show();
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish so that the exit animation replaces the default close
		// transition.
		overridePendingTransition(R.anim.none,R.anim.web_profile_exit);
	}
}
