package org.zalvario.games.backgammon.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import apai.mobi.woodui.dialog.WuiAlertDialog;
import apai.mobi.woodui.view.DiceChartView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.Utils;

/**
 * How often each face came up in the player's throws, as counts, a total and a pie chart.
 */
public class DiceStatisticsActivity extends Activity {

	private static final int[] VALUE_IDS = {R.id.dice_stat_v1, R.id.dice_stat_v2, R.id.dice_stat_v3,
			R.id.dice_stat_v4, R.id.dice_stat_v5, R.id.dice_stat_v6};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(library.apai.mobi.woodui.R.layout.wui_dice_stat_activity);

		findViewById(R.id.dice_stat_reset).setOnClickListener(view -> askReset());
		findViewById(R.id.start_activity_back).setOnClickListener(view -> finish());
		showValues();

		Utils.hideSystemBarsModern(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
	}

	private void showValues() {
		long[] counts = new long[VALUE_IDS.length];
		long total = 0;
		for (int i = 0; i < counts.length; i++) {
			counts[i] = PreferenceUtils.get().getDiceStat(i + 1);
			total += counts[i];
			((TextView) findViewById(VALUE_IDS[i])).setText(String.valueOf(counts[i]));
		}
		((TextView) findViewById(R.id.dice_stat_total)).setText(String.valueOf(total));
		DiceChartView chart = (DiceChartView) findViewById(R.id.wui_dice_stat_chart);
		// With no throws the chart keeps its last shares, so it is hidden instead.
		chart.setVisibility(total == 0 ? View.INVISIBLE : View.VISIBLE);
		chart.setPercentValues(counts);
		chart.invalidate();
	}

	private void askReset() {
		new WuiAlertDialog.Builder()
				.setText(getString(R.string.dice_stat_reset_title), getString(R.string.dice_stat_reset_warning))
				.setPositiveButton(dialog -> {
					PreferenceUtils.get().clearDiceStat();
					showValues();
				})
				.create(this).show();
	}
}
