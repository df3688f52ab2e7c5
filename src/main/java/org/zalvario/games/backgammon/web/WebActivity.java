package org.zalvario.games.backgammon.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.WAndroid_rulesActivity;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.SettingsActivity;
import org.zalvario.games.backgammon.ui.views.TabsLayoutView;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.chat.IgnoreListDialog;
import org.zalvario.games.backgammon.web.fragment.GlobalChatFragment;
import org.zalvario.games.backgammon.web.fragment.ProfileFragment;
import org.zalvario.games.backgammon.web.fragment.RatingFragment;
import org.zalvario.games.backgammon.web.fragment.RoomsFragment;
import org.zalvario.games.backgammon.web.service.SessionService;

/**
 * The hub after a login: a pager of the online pages under a tab strip, and a menu of the
 * settings, the rules and the chat's ignore list. When the session ends
 * (time-out, or a login of the same user elsewhere) it goes back to the login screen, which tells
 * why; a lost connection shows the no-internet banner.
 */
public class WebActivity extends BaseWebActivity implements SessionService.WebChangeListener {

	private static final int[] PAGE_TITLES = {R.string.web_rating, R.string.web_profile, R.string.web_chat,
			R.string.web_rooms};
	private static final int[] PAGE_ICONS = {R.drawable.title_rating_1, R.drawable.title_profile_1,
			R.drawable.title_chat_1, R.drawable.title_tables_1};

	private ViewPager mViewPager;
	private TabsLayoutView mTabsLayout;
	private View mNoInternetBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity_layout);
		overridePendingTransition(R.anim.web_profile_enter, R.anim.none);

		mViewPager = findViewById(R.id.web_activity_pager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
					case 0:
						return new RatingFragment();
					case 1:
						return new ProfileFragment();
					case 2:
						return new GlobalChatFragment();
					default:
						return new RoomsFragment();
				}
			}

			@Override
			public int getCount() {
				return PAGE_TITLES.length;
			}
		});

		mTabsLayout = findViewById(R.id.web_activity_tabs_layout);
		List<String> titles = new ArrayList<>();
		for (int title : PAGE_TITLES) {
			titles.add(getString(title));
		}
		mTabsLayout.setTitles(titles, PAGE_ICONS);
		mTabsLayout.setActive(mViewPager.getCurrentItem());
		mTabsLayout.setOnTabChangeListener(position -> mViewPager.setCurrentItem(position, false));
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTabsLayout.setActive(position);
			}
		});

		findViewById(R.id.web_menu_button).setOnClickListener(this::showMenu);

		mNoInternetBanner = findViewById(R.id.web_activity_no_internet_banner);
		findViewById(R.id.web_activity_no_internet_close_button).setOnClickListener(v ->
				mNoInternetBanner.setVisibility(View.GONE));

		Utils.hideSystemBarsModern(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SessionService.get().addWebListener(this);
		mNoInternetBanner.setVisibility(SessionService.get().isConnectionLost() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SessionService.get().removeWebListener(this);
	}

	private void showMenu(View anchor) {
		PopupMenu menu = new PopupMenu(this, anchor);
		menu.getMenu().add(0, 0, 0, R.string.web_main_context_menu_settings);
		menu.getMenu().add(0, 1, 1, R.string.web_main_context_menu_rules);
		menu.getMenu().add(0, 2, 2, R.string.web_main_context_menu_ignore);
		menu.setOnMenuItemClickListener(item -> {
			if (item.getItemId() == 2) {
				IgnoreListDialog.newInstance().show(getSupportFragmentManager(), IgnoreListDialog.TAG);
				return true;
			}
			startActivity(new Intent(this, item.getItemId() == 0 ? SettingsActivity.class : WAndroid_rulesActivity.class));
			return true;
		});
		menu.show();
	}

	// The listeners may be called from a network thread.
	@Override
	public void onConnectChanged(boolean isFailed) {
		runOnUiThread(() -> mNoInternetBanner.setVisibility(isFailed ? View.VISIBLE : View.GONE));
	}

	@Override
	public void onSessionTimeOut() {
		runOnUiThread(() -> backToLogin(LoginActivity.INTENT_FLAG_SESSION_TIME_OUT));
	}

	@Override
	public void onUserConflict() {
		runOnUiThread(() -> backToLogin(LoginActivity.INTENT_FLAG_SAME_USER_LOGIN));
	}

	/**
	 * The login screen under the hub is brought back (onNewIntent) with the reason as its extra.
	 */
	private void backToLogin(String reason) {
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra(reason, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		finish();
		startActivity(intent);
	}
}
