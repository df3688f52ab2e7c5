/*
 * Shows one player's profile (stats, avatar, medal or league line, premium badge) and their recent
 * games. Large screens get one layout with both panes bound at once; small screens get a two-page
 * ViewPager with tabs, and each page binds its widgets only when the pager builds it. The profile
 * arrives through the SessionService listener, which is registered in onResume and removed in
 * onPause. Recent games come from an Rx request whose Disposable is kept in mDisposables and
 * disposed in onDestroy. Data that arrives before its views exist is cached in mProfile and
 * mLastGamesItems and applied when the views are built; the game list also survives recreation
 * through saved state.
 */
package org.zalvario.games.backgammon.web;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apai.mobi.woodui.dialog.WuiAlertDialog;

import com.todddavies.components.progressbar.ProgressWheel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.SprinterInfo;
import org.zalvario.games.backgammon.rest.model.RatingHistory;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.dialogs.StyledAlertDialog;
import org.zalvario.games.backgammon.ui.views.TabsLayoutView;
import org.zalvario.games.backgammon.utils.Config;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.callback.BaseCallback;
import org.zalvario.games.backgammon.web.callback.BaseObserver;
import org.zalvario.games.backgammon.web.callback.ImageLoaderCallback;
import org.zalvario.games.backgammon.web.chat.IgnoreList;
import org.zalvario.games.backgammon.web.chat.MedalResolver;
import org.zalvario.games.backgammon.web.fragment.ProfileFragment;
import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Also acts as the profile listener and as the listener for the ignore prompt dialog.
 */
public class ProfileActivity extends BaseWebActivity implements SessionService.OnProfileLoadListener,
        StyledAlertDialog.AlertDialogListener {
    public static final String TAG = "ProfileActivity";

    /**
     * Intent extra holding the player's name; if it is missing or empty, onCreate finishes at
     * once.
     */
    public static final String USER_NAME_BUNDLE_NAME = "username argument";
    /**
     * Boolean intent extra that defaults to true, which wires the claim button; false hides that
     * button.
     */
    public static final String USER_CLAIM_BUNDLE_NAME = "claim argument";
    public static final String BUNDLE_KEY_LAST_GAMES = "last games items";

    /**
     * Prompt ids passed to StyledAlertDialog and returned in onOk. Only the ignore id leads to an
     * action there, because the claim flow uses its own WuiAlertDialog.
     */
    private final static int ALERT_IGNORE_DIALOG_ID = 1;
    private final static int ALERT_CLAIM_DIALOG_ID = 2;

    private String mCurrentUser;
    private TextView mRatingTextView;
    private TextView mWinsTextView;
    private TextView mMarsWinsTextView;
    private TextView mLosesTextView;

    private TextView mLeavesView;

    private ImageView mAvatarImageView;
    private ProgressWheel mProgressWheel;

    private ImageLoaderCallback mAvatarLoaderCallback;

    private TextView mPositionTextView;
    /**
     * Null until the request answers or saved state restores it; an ArrayList so it can go
     * straight into a Bundle.
     */
    private ArrayList<RatingHistory> mLastGamesItems;
    private ListView mLastGamesListView;
    /**
     * Null until initLastGamesViews runs; on small screens that happens only when the pager builds
     * page 1, so every writer checks it first.
     */
    private ProfileFragment.LastGamesAdapter mLastGameAdapter;

    private TabsLayoutView mTabsLayout;

    private TextView mHomeMarsWinsTextView;
    private TextView mKoksWinsTextView;

    private TextView mHighLeagueTextView;
    private View mPremiumView;

    private boolean isClaimButton;

    /**
     * Last profile delivered; kept so a profile page built later can replay it.
     */
    private UserProfile mProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enter animation, paired with the exit animation set in finish.
        overridePendingTransition(R.anim.web_profile_enter, R.anim.none);

        mCurrentUser = getIntent().getStringExtra(USER_NAME_BUNDLE_NAME);

        // Without a name there is nothing to request, and later calls such as mCurrentUser.equals
        // and toLowerCase would dereference null.
        if (TextUtils.isEmpty(mCurrentUser)) {
            Timber.e(TAG, "Username is not specified, finish activity");
            finish();
            return;
        }

        isClaimButton = getIntent().getBooleanExtra(USER_CLAIM_BUNDLE_NAME, true);

        // The big layout holds both panes, so both sets of views are bound now; otherwise
        // ProfilePageAdapter binds them page by page.
        if (Config.isBig) {
            setContentView(R.layout.activity_profile_layout);
            initProfileViews();
            initLastGamesViews();
        } else {

            setContentView(R.layout.web_profile_activity_small);

            ViewPager mViewPager = (ViewPager) findViewById(R.id.web_activity_view_pager);
            mViewPager.setAdapter(new ProfilePageAdapter(this));

            mTabsLayout = (TabsLayoutView) findViewById(R.id.web_activity_tabs);
            List<String> titles = new ArrayList<String>(2);
            titles.add(getString(R.string.web_profile));
            titles.add(getString(R.string.web_last_games));
            int[] ids = new int[]{
                    R.drawable.title_profile_1, R.drawable.title_history_1
            };
            mTabsLayout.setTitles(titles, ids);
            mTabsLayout.setActive(0);
            // Tab clicks and page swipes drive each other: a tab jumps the pager without
            // animation, and a selected page marks its tab active.
            mTabsLayout.setOnTabChangeListener(position -> mViewPager.setCurrentItem(position, false));

            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    mTabsLayout.setActive(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // Runs after setContentView in both branches, because the buttons are looked up in the
        // activity's layout.
        initButtons();

        // A restored list skips the network request. At this point the adapter exists only on big
        // screens; on small screens initLastGamesViews picks up mLastGamesItems when page 1 is
        // built.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_LAST_GAMES)) {
            mLastGamesItems = savedInstanceState.getParcelableArrayList(BUNDLE_KEY_LAST_GAMES);
            if (mLastGameAdapter != null) {
                mLastGameAdapter.setItems(mLastGamesItems);
                mLastGameAdapter.notifyDataSetChanged();
            }
        } else {
            performLastGamesRequest();
        }

        Utils.hideSystemBarsModern(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
    }

    /**
     * Asks SessionService for the player's recent games, caches the result and pushes it into the
     * adapter if that adapter has been built.
     */
    private void performLastGamesRequest() {
        Disposable request = SessionService.get().requestLastGamesUpdate(mCurrentUser, new BaseObserver<RatingHistory[]>() {
            @Override
            public void onNext(RatingHistory[] t) {
                super.onNext(t);
                // Kept as an ArrayList because onSaveInstanceState passes it to
                // putParcelableArrayList. Without the adapter yet (small screens), the list is
                // shown when initLastGamesViews builds it.
                mLastGamesItems = new ArrayList<RatingHistory>(Arrays.asList(t));
                if (mLastGameAdapter != null) {
                    mLastGameAdapter.setItems(mLastGamesItems);
                    mLastGameAdapter.notifyDataSetChanged();
                }
            }
        });

        // Tracked so that onDestroy can dispose the subscription together with any others.
        mDisposables.add(request);
    }

    private void initButtons() {
        findViewById(R.id.aa_web_profile_dialog_close).setOnClickListener(v -> finish());

        // Ignoring yourself is refused with a toast; any other name opens a prompt that ends in
        // onOk.
        findViewById(R.id.aa_web_profile_dialog_ignore).setOnClickListener(v -> {
            if (mCurrentUser.equals(SessionService.get().getCurrentUsername())) {
                Toast.makeText(this, R.string.web_chat_ignore_ignore_yourself, Toast.LENGTH_SHORT).show();
            } else {
                showPromptDialog(R.string.ignore, R.string.web_chat_ignore_prompt, ALERT_IGNORE_DIALOG_ID);
            }
        });

        if (isClaimButton) {
            findViewById(R.id.aa_web_profile_dialog_claim).setOnClickListener(v -> {
                if (mCurrentUser.equals(SessionService.get().getCurrentUsername())) {
                    Toast.makeText(this, R.string.web_profile_claim_yourself, Toast.LENGTH_SHORT).show();
                } else {
                    // Confirmation dialog: only its positive button sends the complaint about this
                    // player.
                    new WuiAlertDialog.Builder()
                            .setText(getString(R.string.claim), getString(R.string.web_profile_claim_prompt, mCurrentUser))
                            .setPositiveButton(dialog -> {
                                SessionService.get().sendComplain(mCurrentUser);
                            }).create(ProfileActivity.this).show();
                }
            });
        } else {
            findViewById(R.id.aa_web_profile_dialog_claim).setVisibility(View.GONE);
        }
    }

    /**
     * Binds the profile widgets and resets them to a loading state: the league line and premium
     * badge are hidden, the avatar is cleared and the spinner runs until onProfileLoaded decides
     * what to show.
     */
    private void initProfileViews() {
        TextView userNameTextView = (TextView) findViewById(R.id.lbProfileNameValue);

        mRatingTextView = (TextView) findViewById(R.id.lbProfileRatingValue);
        mWinsTextView = (TextView) findViewById(R.id.lbProfileWinsValue);
        mMarsWinsTextView = (TextView) findViewById(R.id.lbProfileWinsMarsValue);
        mLosesTextView = (TextView) findViewById(R.id.lbProfileLosesValue);
        mPositionTextView = (TextView) findViewById(R.id.lbProfilePositionValue);
        mLeavesView = (TextView) findViewById(R.id.lbProfileLeavesValue);
        mHomeMarsWinsTextView = (TextView) findViewById(R.id.lbProfileWinsHomeMarsValue);
        mKoksWinsTextView = (TextView) findViewById(R.id.lbProfileWinsKoksValue);
        mHighLeagueTextView = (TextView) findViewById(R.id.lbHighLeague);
        mHighLeagueTextView.setVisibility(View.GONE);
        mHighLeagueTextView.setCompoundDrawables(null, null, null, null);

        userNameTextView.setText(mCurrentUser);
        mAvatarImageView = (ImageView) findViewById(R.id.imAvatar);
        mAvatarImageView.setImageDrawable(null);

        mProgressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        mProgressWheel.spin();
        mProgressWheel.setVisibility(View.VISIBLE);

        mPremiumView = findViewById(R.id.web_profile_premium);
        mPremiumView.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter for this player and seeds it with the cached list, so games loaded
     * before the page existed appear at once.
     */
    private void initLastGamesViews() {
        mLastGamesListView = (ListView) findViewById(R.id.lvProfileLastGames);

        mLastGameAdapter = new ProfileFragment.LastGamesAdapter(this);
        mLastGameAdapter.setUsername(mCurrentUser);

        if (mLastGamesItems != null) {
            mLastGameAdapter.setItems(mLastGamesItems);
        }

        mLastGamesListView.setAdapter(mLastGameAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is registered before the request, so the reply finds it; the request uses
        // the lower-cased name.
        SessionService.get().registerOnProfileListener(this);
        SessionService.get().updateUserProfile(mCurrentUser.toLowerCase());

    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering stops profile callbacks while paused, and cancelling the avatar load stops
        // it from writing into the views.
        SessionService.get().unregisterOnProfileListener(this);
        if (mAvatarLoaderCallback != null) mAvatarLoaderCallback.cancel();
        if (mHistoryCallback != null) mHistoryCallback.cancell();
    }

    /**
     * The message resource is formatted with the player's name; the id comes back in onOk when the
     * user confirms.
     */
    private void showPromptDialog(int titleRes, int msgRes, final int id) {
        String resultMsg = getString(msgRes, mCurrentUser);

        StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(titleRes), resultMsg, id, null);
        dlg.show(getFragmentManager());
    }

    @Override
    public void onOk(int id, Bundle bundle) {
        if (id == ALERT_IGNORE_DIALOG_ID) {
            ignoreThisUser();
        }
    }

    private void ignoreThisUser() {
        // init is called before addToIgnor on each use.
        IgnoreList.init(this);
        IgnoreList.addToIgnor(this, mCurrentUser);
        String msg = getString(R.string.web_chat_ignore_toast, mCurrentUser);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onProfileLoaded(UserProfile t) {
        // On small screens the profile page may not be built yet: it shows the profile then.
        mProfile = t;
        // The profile is already cached above, so returning here loses nothing; the pager replays
        // it when page 0 is built.
        if (mRatingTextView == null) {
            return;
        }
        mRatingTextView.setText(String.valueOf(t.rating));
        mWinsTextView.setText(String.valueOf(t.wins));
        mMarsWinsTextView.setText(String.valueOf(t.winsMars));
        mPositionTextView.setText(String.valueOf(t.ladderPosition));
        mLosesTextView.setText(String.valueOf(t.loses));
        mLeavesView.setText(String.valueOf(t.leaves));
        mKoksWinsTextView.setText(String.valueOf(t.winsKoks));
        mHomeMarsWinsTextView.setText(String.valueOf(t.winsHomeMars));

        configureHightLigue(t);

        // An empty avatar URL shows the placeholder and stops the spinner. Otherwise the spinner
        // is restarted if hidden, and the image loader takes over both views.
        if (TextUtils.isEmpty(t.avatarUrl)) {
            mAvatarImageView.setImageResource(R.drawable.aa_web_no_avatar);
            mProgressWheel.stopSpinning();
            mProgressWheel.setVisibility(View.INVISIBLE);
        } else {
            if (mProgressWheel.getVisibility() != View.VISIBLE) {
                mProgressWheel.setVisibility(View.VISIBLE);
                mProgressWheel.spin();
            }
            loadAvatar(t);
        }

        // Evaluated on every load, so a profile that loses premium hides the badge again.
        mPremiumView.setVisibility(t.isPremium() ? View.VISIBLE : View.GONE);
    }

    /**
     * Chooses the league line. With no medals it is hidden. With exactly one medal, RED_DICE, it
     * shows a player-of-day, week or month prefix, or is hidden when no period is known. Any other
     * medal set gets the high-league prefix. For example, [RED_DICE] with period week gives the
     * player_of_week prefix.
     */
    private void configureHightLigue(UserProfile t) {
        List<MedalResolver.MEDAL> medals = MedalResolver.get().getMedals(t.username, t.rating);
        if (medals.isEmpty()) {
            mHighLeagueTextView.setVisibility(View.GONE);
        } else if (medals.size() == 1 && medals.get(0) == MedalResolver.MEDAL.RED_DICE) {
            //red dice. It means, that user is current sprinter
            SprinterInfo.Period period = MedalResolver.get().getPeriod(t.username);
            if (period == null) {
                mHighLeagueTextView.setVisibility(View.GONE);
            } else {
                mHighLeagueTextView.setVisibility(View.VISIBLE);
                String prefix = "";
                // A period outside day, week and month leaves the prefix empty, so only the
                // constructed name part shows.
                switch (period) {
                    case day:
                        prefix = getString(R.string.profile_player_of_day);
                        break;
                    case week:
                        prefix = getString(R.string.profile_player_of_week);
                        break;
                    case month:
                        prefix = getString(R.string.profile_player_of_month);
                        break;
                }

                mHighLeagueTextView.setText(MedalResolver.get().constructString(prefix, t.username, t.rating, false, getResources()));
            }
        } else {
            mHighLeagueTextView.setVisibility(View.VISIBLE);
            mHighLeagueTextView.setText(MedalResolver.get().constructString(getString(R.string.profile_high_league), t.username, t.rating, false, getResources()));
        }
    }

    /**
     * A new callback is made for each load and stored so that onPause can cancel the latest one.
     */
    private void loadAvatar(UserProfile profile) {
        mAvatarLoaderCallback = new ImageLoaderCallback(mAvatarImageView, mProgressWheel);
        mAvatarLoaderCallback.loadImage(profile.avatarUrl, true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved only once loaded; onCreate checks for the key and otherwise requests again.
        if (mLastGamesItems != null) {
            outState.putParcelableArrayList(BUNDLE_KEY_LAST_GAMES, mLastGamesItems);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposes the pending last-games request so its observer no longer runs after the
        // activity is gone.
        mDisposables.dispose();
        mHistoryCallback = null;
    }

    private CompositeDisposable mDisposables = new CompositeDisposable();

    private HistoryCallback mHistoryCallback;

    private class HistoryCallback extends BaseCallback<List<RatingHistory>> {

        public HistoryCallback() {

        }

        /**
         * Replaces the adapter's items with the response body when the adapter exists, then drops
         * the field reference.
         */
        @Override
        public void success(Response<List<RatingHistory>> response) {
            super.success(response);

            List<RatingHistory> l = response.body();

            if (mLastGameAdapter != null) {
                mLastGameAdapter.setItems(l);
                mLastGameAdapter.notifyDataSetChanged();
            }

            mHistoryCallback = null;
        }
    }

    /**
     * Two pages: 0 is the profile and 1 is the last games. Building a page rebinds the activity's
     * view fields to the newly inflated views.
     */
    private class ProfilePageAdapter extends PagerAdapter {

        Context mContext;

        public ProfilePageAdapter(Context context) {
            // The activity context is kept so pages inflate with its locale and theme.
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View newView = null;
            switch (position) {
                case 0:
                    newView = View.inflate(mContext, R.layout.activity_profile_layout_small_display, null);
                    container.addView(newView);
                    initProfileViews();
                    // Replays a profile that arrived before this page existed.
                    if (mProfile != null) {
                        onProfileLoaded(mProfile);
                    }
                    break;
                case 1:
                    newView = View.inflate(mContext, R.layout.web_game_history_layout, null);
                    container.addView(newView);
                    initLastGamesViews();
                    break;
            }
            return newView;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, as returned from instantiateItem.
            return view == object;
        }
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.web_profile_exit);
    }
}
