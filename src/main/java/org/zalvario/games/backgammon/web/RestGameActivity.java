/*
 * Runs an online backgammon game against a server, showing the board and the chat as two pages of
 * a ViewPager. A GameRESTController drives the board and calls back through MoveSender to request
 * dice, send moves, fetch state and poll surrender status. Each request's callback stays in the
 * callbacks list until it completes, and a connection failure reposts the same request on
 * callbackHandler after SEND_DELAY_MILLIS. Session events from SessionService arrive only between
 * onResume and onPause; they either go to the login screen or slide the offline banner in or out.
 * Window insets, and a layout listener below API 30, keep the navigation bar visible while the
 * keyboard is up and schedule delayedHide otherwise.
 */
package org.zalvario.games.backgammon.web;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import apai.mobi.woodui.dialog.WuiAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.BackgammonApplication;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.controles.GameController;
import org.zalvario.games.backgammon.controles.GameRESTController;
import org.zalvario.games.backgammon.graphics.GameViewAdapter;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.rest.model.ErrorResponse;
import org.zalvario.games.backgammon.rest.model.GameState;
import org.zalvario.games.backgammon.rest.model.RatingWinType;
import org.zalvario.games.backgammon.settings.BackgroundManager;
import org.zalvario.games.backgammon.ui.activities.AbstractGameActivity;
import org.zalvario.games.backgammon.ui.fragments.GameFragment;
import org.zalvario.games.backgammon.ui.views.GameChatOverlay;
import org.zalvario.games.backgammon.ui.views.WebStaticStatusBar;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.web.callback.BaseCallback;
import org.zalvario.games.backgammon.web.callback.ToastCallback;
import org.zalvario.games.backgammon.web.controllers.GameTimerController;
import org.zalvario.games.backgammon.web.dialogs.GiveUpDialog;
import org.zalvario.games.backgammon.web.fragment.GameChatFragment;
import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class RestGameActivity extends AbstractGameActivity implements GameRESTController.MoveSender, SessionService.WebChangeListener {
    /**
     * Wait before reposting a request whose connection failed, 10 s; GameStateCallback also uses
     * it for its retry.
     */
    public static long SEND_DELAY_MILLIS = 10000L;
    public static String BUNDLE_SYNC_COUNT_KEY = "sync count";
    /**
     * Gap between surrender-status polls when pingWinType(true) is called, 15 s.
     */
    public static long WIN_TYPE_DELAY_MILLIS = 15000L;
    public static String BUNDLE_REPORT_SENT = "report sent";
    public static String BUNDLE_GIVE_UP_SENT = "give up sent";

    /**
     * Created in onCreate on the UI thread, so retries and status polls posted here run on that
     * thread. cancelPingWinType removes only the queued winTypeRunnable, not queued retries.
     */
    private Handler callbackHandler;
    private Handler mHandler;
    /**
     * Copied from every GameState received and sent with sendGameExit; it stays null until the
     * first state arrives.
     */
    private String guid;
    /**
     * Reset to 0 whenever the server reports a later turn than the local controller; saved and
     * restored with the instance state.
     */
    private int syncCount;
    /**
     * In-flight request callbacks; each removes itself in onComplete. requestNewState scans this
     * list to avoid a duplicate state request.
     */
    private List<BaseCallback> callbacks;
    private WebGamePagerAdapter mViewPagerAdapter;

    private long lastRequestStateTime;
    private boolean isReportSent;
    /**
     * mWebStatusBar and mStatusBar are set to the same view in onCreate.
     */
    private WebStaticStatusBar mWebStatusBar;
    /**
     * GameStateCallback reschedules a failed state request only while this is true.
     */
    private boolean inFront;
    /**
     * Turn number from the last GameState; the give-up request and its follow-up state request
     * both use it.
     */
    private int mTurn;
    /**
     * True once the server accepts our give-up offer. showOpponentRejected clears it, and it
     * survives recreation through the bundle.
     */
    private boolean giveUpSent;
    /**
     * Kept so that repeated state or status updates do not stack surrender prompts; accepting or
     * rejecting clears it.
     */
    private WuiAlertDialog opponentGaveUpDialog;
    private View mNoInternetBanner;
    /**
     * Distance the banner slides, taken from the ad_height dimension.
     */
    private int mNoInternetBannerHeight;
    /**
     * Makes show and hide idempotent, so repeated connectivity callbacks do not restart the
     * animation.
     */
    private boolean mNoInternetBannerShown;
    private GameRESTController mGameController;
    /**
     * Filled once from the first state that carries a non-empty opponent name.
     */
    private String mOpponentName;

    private int[] mTurnTimes = new int[2];
    private int[] mGameTimes = new int[2];
    private WebStaticStatusBar mStatusBar;
    private long mTurnStartMillis;
    /**
     * Registered in onPostResume only below API 30 and removed in onPause.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private GameChatOverlay mGameChatOverlay;
    private ViewPager mViewPager;
    /**
     * Registered as a lifecycle observer in onCreate; fed times from each GameState.
     */
    private GameTimerController gameTimerController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_game_layout);

        inFront = true;
        // Both status-bar fields point to one view.
        mStatusBar = mWebStatusBar = findViewById(R.id.status_bar);
        // Passing this as the MoveSender routes the controller's network needs back to
        // requestDice, sendMove, requestNewState and pingWinType.
        mGameController = new GameRESTController(getResources(), this);
        mGameController.setStatusBar(mStatusBar);
        mViewPagerAdapter = new WebGamePagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.web_game_view_pager);
        mViewPager.setPageMargin(6);
        mViewPager.setPageMarginDrawable(R.drawable.divider_hs_vert);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            boolean firstSlide  = true;

            // Page 0 is the game fragment and page 1 the chat, per WebGamePagerAdapter. Returning
            // to the board hides the keyboard and asks subscribers to drop focus; opening the chat
            // hides the unread-message icon.
            public void onPageSelected(int position) {
                if (position == 0) {
                    hideKeyboard();
                    BackgammonApplication.bus.post(new RequestLoseFocus());
                }
                if (position == 1) {
                    firstSlide = false;
                    BackgammonApplication.bus.post(HIDE_MESSAGE_ICON);
                }
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is attached before the adapter, so it is in place for every later page
        // change.
        mViewPager.setAdapter(mViewPagerAdapter);

        mNoInternetBanner = findViewById(R.id.web_activity_no_internet_banner);
        mNoInternetBannerHeight = (int) getResources().getDimension(R.dimen.ad_height);

        // Restores the controller and the three flags written by onSaveInstanceState after the
        // activity is recreated.
        if (savedInstanceState != null) {
            mGameController.restoreState(savedInstanceState);
            syncCount = savedInstanceState.getInt(BUNDLE_SYNC_COUNT_KEY);
            isReportSent = savedInstanceState.getBoolean(BUNDLE_REPORT_SENT);
            giveUpSent = savedInstanceState.getBoolean(BUNDLE_GIVE_UP_SENT);
        }

        // Handlers built here bind to the main looper because onCreate runs on the UI thread.
        callbackHandler = new Handler();
        mHandler = new Handler();
        callbacks = new ArrayList<>();
        gameTimerController = new GameTimerController((TextView) findViewById(R.id.web_game_white_timer), (TextView) findViewById(R.id.web_game_black_timer));
        getLifecycle().addObserver(gameTimerController);
        mGameChatOverlay = findViewById(R.id.web_game_overlay_chat);
        // ADJUST_NOTHING keeps the window from resizing for the keyboard; the insets listener
        // instead posts the padding the layout needs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        registerInsetsListener();
    }

    /**
     * Hides the soft keyboard through the insets controller; the call is skipped when no
     * controller is returned.
     */
    protected void hideKeyboard() {
        Log.d("RestGameActivity", "hideKeyboard()");
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (windowInsetsController != null)
            windowInsetsController.hide(WindowInsetsCompat.Type.ime());
    }

    private void registerInsetsListener() {
        // On each insets dispatch, posts the right navigation-bar inset (0 when the bar is not
        // visible) and the keyboard height. For example, a visible 120 px right bar and a hidden
        // keyboard give padding (120, 0).
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), (v, windowInsets) -> {
            boolean isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime());
            int keyboardHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            boolean isNavigationBarShown = windowInsets.isVisible(WindowInsetsCompat.Type.navigationBars());
            int navigationBard = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).right;
            notifyScreenPadding(new RequestScreenPadding(isNavigationBarShown ? navigationBard : 0, keyboardHeight));

            // While the keyboard is up, pending what-0 messages on the inherited hideHandler are
            // dropped and a hidden navigation bar is brought back. With the keyboard down,
            // delayedHide(300) is scheduled.
            if (isKeyboardVisible) {
                hideHandler.removeMessages(0);

                if (!isNavigationBarShown) {
                    showNavigationBar();
                }
            } else {
                delayedHide(300);
            }

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The server starts online games: the slide menu offers no local new game here.
        slideMenu.hideNewGameOption();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SessionService callbacks reach this activity only while it is resumed.
        SessionService.get().addWebListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SessionService.get().removeWebListener(this);
        // On API 30 and later no layout listener was added, so this removes a null reference.
        getWindow().getDecorView().getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    public void disallowTouchIntercept(boolean disallow) {
        // Lets a child view stop the pager from turning a drag into a page swipe.
        mViewPager.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public GameController getGameController() {
        return mGameController;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onCreate when savedInstanceState is non-null.
        outState.putInt(BUNDLE_SYNC_COUNT_KEY, syncCount);
        outState.putBoolean(BUNDLE_REPORT_SENT, isReportSent);
        outState.putBoolean(BUNDLE_GIVE_UP_SENT, giveUpSent);
    }

    /** Slides the banner down from above its resting place, the reverse of hideNoInternetBanner. */
    private void showNoInternetBanner() {
        if (mNoInternetBannerShown) {
            return;
        }

        mNoInternetBannerShown = true;
        // Cancelling first stops a running hide animation from fighting the slide-in.
        mNoInternetBanner.animate().cancel();
        mNoInternetBanner.setTranslationY(-mNoInternetBannerHeight);
        mNoInternetBanner.setVisibility(View.VISIBLE);
        mNoInternetBanner.animate()
                .translationY(0)
                .start();
    }

    private void hideNoInternetBanner() {
        if (!mNoInternetBannerShown) {
            return;
        }

        mNoInternetBannerShown = false;

        // The view stays VISIBLE and is only moved up by its height, so showing it again simply
        // slides it back.
        mNoInternetBanner.animate().cancel();
        mNoInternetBanner.animate()
                .translationY(-mNoInternetBannerHeight)
                .start();
    }

    @Override
    public void requestDice() {
        Timber.d("requestDice");
        // Status polling stops whenever play continues with a dice, move or similar request.
        cancelPingWinType();

        DiceCallback callback = new DiceCallback();
        // The callback is added to the list before the call is made, so it is tracked for the
        // whole time the request is in flight.
        callbacks.add(callback);
        callback.doCall(SessionService.get().getGameService().requestDice());
    }

    @Override
    public void requestDices() {
        Timber.d("requestDice");
        cancelPingWinType();

        DicesCallback callback = new DicesCallback();
        callbacks.add(callback);
        callback.doCall(SessionService.get().getGameService().requestDices());
    }

    @Override
    public void sendMove(int[] move, int turn, String guid) {
        cancelPingWinType();

        MoveSendCallback callback = new MoveSendCallback(move, turn, guid);
        callbacks.add(callback);
        // Moves go through SessionService.sendMove instead of the game service directly; a failure
        // reposts the same move, turn and guid.
        SessionService.get().sendMove(move, callback, turn, guid);
    }

    @Override
    public void requestNewState(int turn) {
        Timber.d("requestNewState " + turn);

        // At most one state request is kept in flight. For example, if requestNewState(5) is
        // pending, a call to requestNewState(6) returns here and only the turn-5 request runs.
        for (BaseCallback _callback : callbacks) {
            if (_callback instanceof GameStateCallback) {
                Timber.d("requestNewState found exists request - return ");
                return; // Return, when we have ident request
            }
        }

        GameStateCallback callback = new GameStateCallback(turn);
        callbacks.add(callback);
        callback.doCall(SessionService.get().getGameService().requestState(turn));
    }

    @Override
    public void pingWinType(boolean delayed) {
        Timber.d("pingWinType delayed:" + delayed);
        // Removing the runnable first keeps at most one status poll queued. The non-delayed path
        // runs on the next pass of the main loop rather than inline.
        callbackHandler.removeCallbacks(winTypeRunnable);
        if (delayed) {
            callbackHandler.postDelayed(winTypeRunnable, WIN_TYPE_DELAY_MILLIS);
        } else {
            callbackHandler.post(winTypeRunnable);
        }
    }

    private Runnable winTypeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("APAI", "Win Type Request");
            // Stale StatusCallbacks are dropped from the list before the new one is added. This
            // call uses enqueue directly instead of doCall.
            deleteWinTypeRequest();

            StatusCallback callback = new StatusCallback();
            callbacks.add(callback);
            SessionService.get().getGameService().getStatus().enqueue(callback);
        }
    };

    @Override
    public void onLeaveGame() {
        super.onLeaveGame();
        // Sends the guid from the last received state; it is null if no state ever arrived.
        SessionService.get().sendGameExit(guid);
    }

    @Override
    public void onGiveUp() {
        // The tag lookup stops repeated taps from opening a second give-up dialog.
        if (getSupportFragmentManager().findFragmentByTag("GiveUpDialog") == null) {
            GiveUpDialog activityDialog = new GiveUpDialog();
            activityDialog.show(getSupportFragmentManager(), "GiveUpDialog");
        }
    }

    @Override
    public void cancelPingWinType() {
        callbackHandler.removeCallbacks(winTypeRunnable);
    }

    @Override
    public void onSessionTimeOut() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("session timeout", true);
        // The game screen is finished before the login screen starts; the extra tells the login
        // screen why it was opened.
        finish();
        startActivity(intent);
    }

    @Override
    public void onUserConflict() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("same user login", true);
        finish();
        startActivity(intent);
    }

    @Override
    public void onConnectChanged(boolean isFailed) {
        // Banner animation touches views, so the work is posted to the UI thread; runOnUiThread
        // runs it at once when already on that thread.
        runOnUiThread(() -> {
            if (isFailed) showNoInternetBanner();
            else hideNoInternetBanner();
        });
    }

    public void onSurrenderTypeSelected(DescUtils.WinType type) {
        // Sends the current turn and the win type's ordinal. On success the flag is set, the state
        // is refreshed, and the surrender marker for our colour is shown (white for colour 0,
        // black otherwise). Any error resumes the paused game.
        SessionService.get().getGameService().giveUp(mTurn, type.ordinal()).enqueue(new ToastCallback(this, R.string.give_up_sent) {
            @Override
            public void success(Response<ResponseBody> response) {
                super.success(response);
                giveUpSent = true;
                requestNewState(mTurn);

                if (mWebStatusBar != null) {
                    if (mGameController.getPlayerColor() == 0) {
                        mWebStatusBar.setWhiteSurrender(true);
                    } else {
                        mWebStatusBar.setBlackSurrender(true);
                    }
                }
            }

            @Override
            public void onError(Response<ResponseBody> response) {
                super.onError(response);
                if (mGameController != null) {
                    mGameController.resumeGame();
                }
            }

            @Override
            public void onBadRequestError(ResponseBody errorBody) {
                // Passes code 404 into processErrorAsync; the parsed body arrives in
                // onErrorProcessed.
                processErrorAsync(404, errorBody);
            }

            @Override
            protected void onErrorProcessed(int code, String bodyString) {
                ErrorResponse errorResponse;

                try {
                    errorResponse = new Gson().fromJson(bodyString, ErrorResponse.class);
                } catch (JsonSyntaxException syntaxException) {
                    syntaxException.printStackTrace();
                    return;
                }
                // An empty body gives null from Gson, and nothing is shown. Server codes 6 and 7
                // map to fixed messages; any other code shows the server's description.
                if (errorResponse == null) return;

                switch (errorResponse.code) {
                    case 6:
                        Toast.makeText(RestGameActivity.this, R.string.give_up_your_turn, Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        Toast.makeText(RestGameActivity.this, R.string.give_up_opponent_banned, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(RestGameActivity.this, errorResponse.description, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The game is paused right after enqueue; Retrofit delivers Android callbacks on the main
        // thread later, so this pause always comes before resumeGame in onError.
        mGameController.pauseGame(getString(R.string.give_up_sending_offer));
    }


    public void onChatNewMessages(List<ChatMessage> messageList) {
        // The overlay shows only while the board page is open; when the chat page is open, that
        // page presents the messages.
        if (mViewPager.getCurrentItem() == 0) {

            // showing chat messages
            if (messageList != null && messageList.size() > 0) {
                BackgammonApplication.bus.post(SHOW_MESSAGE_ICON);
                // Only the first message of the batch is overlaid.
                ChatMessage chatMessage = messageList.get(0);
                String author = chatMessage.getAuthor();
                // The colour tags the author. Our own username gives our colour, another non-empty
                // author gives the other colour (0 becomes 1 through XOR), and an empty author
                // stays -1.
                int color = -1;

                if (author.equalsIgnoreCase(SessionService.get().getCurrentUsername())) {
                    color = mGameController.getPlayerColor();
                }
                else if (!TextUtils.isEmpty(author)) {
                    color = mGameController.getPlayerColor() ^ 1;
                }

                mGameChatOverlay.addMessage(messageList.get(0), color);
            }
        }
    }

    public void deleteWinTypeRequest() {
        // Walking backwards keeps index removal from skipping the entry that shifts into the freed
        // slot.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            BaseCallback _callback = callbacks.get(i);
            if (_callback instanceof StatusCallback) {
                callbacks.remove(i);
            }
        }
    }

    public class DiceCallback extends BaseCallback<Integer> {

        @Override
        public void onComplete() {
            // Each request callback removes itself here, which allows a new state request once
            // this one ends.
            callbacks.remove(this);
        }

        @Override
        public void success(Response<Integer> response) {
            super.success(response);
            mGameController.onDiceReceived(response.body());

        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();
            // Retries after 10 s by calling requestDice again, which registers a fresh callback
            // and cancels status polling again.
            callbackHandler.postDelayed(() -> requestDice(), SEND_DELAY_MILLIS);
        }

        @Override
        public void onCustomError(int code, ResponseBody errorBody) {
            super.onCustomError(code, errorBody);
            // In every callback class, 405 is treated as the game already being over.
            if (code == 405) {
                mGameController.onGameOverError();
            }
        }
    }

    public class DicesCallback extends BaseCallback<int[]> {

        @Override
        public void onComplete() {
            callbacks.remove(this);
        }

        @Override
        public void success(Response<int[]> response) {
            // The body is taken to hold the two dice values, at indices 0 and 1.
            int[] dices = response.body();
            mGameController.onDicesReceived(dices[0], dices[1]);
        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();
            callbackHandler.postDelayed(() -> requestDices(), SEND_DELAY_MILLIS);
        }

        @Override
        public void onCustomError(int code, ResponseBody errorBody) {
            super.onCustomError(code, errorBody);
            if (code == 405) {
                mGameController.onGameOverError();
            }
        }
    }

    public class MoveSendCallback extends BaseCallback<ResponseBody> {

        /**
         * The move arguments are kept so a connection failure can resend exactly the same move.
         */
        int[] data;
        int turn;
        String guid;

        public MoveSendCallback(int[] data, int turn, String guid) {
            this.data = data;
            this.turn = turn;
            this.guid = guid;
        }

        @Override
        public void onComplete() {
            callbacks.remove(this);
        }

        @Override
        public void success(Response<ResponseBody> response) {
            super.success(response);
            mGameController.onMoveSentSuccess();
        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();
            callbackHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendMove(data, turn, guid);
                }
            }, SEND_DELAY_MILLIS);
        }

        @Override
        public void onError(Response<ResponseBody> response) {
            super.onError(response);
        }


        @Override
        public void onCustomError(int code, ResponseBody errorBody) {
            super.onCustomError(code, errorBody);
            if (code == 405) {
                mGameController.onGameOverError();
            }
        }
    }

    public class GameStateCallback extends BaseCallback<GameState> {

        int turn;

        public GameStateCallback(int turn) {
            this.turn = turn;
        }

        @Override
        public void success(Response<GameState> response) {
            super.success(response);
            GameState state = response.body();

            // The guid is stored before the controller null check, so it updates even when nothing
            // else does.
            guid = state.guid;
            if (mGameController == null) {
                return;
            }

            // A newer server turn resets the sync counter; for example, local turn 4 against
            // server turn 5 resets it.
            if (mGameController.getTurn() < state.turn) {
                syncCount = 0;
            }

            mGameController.onStateReceived(state);

            if (TextUtils.isEmpty(mOpponentName)) {
                // The opponent is the player in the seat that is not ours. Colour 0 plays player1,
                // so player2 is the opponent; the name is posted on the bus once known.
                mOpponentName = (state.color == 0) ? state.player2: state.player1;
                if(!TextUtils.isEmpty(mOpponentName))
                    BackgammonApplication.bus.post((mOpponentName));
            }

            mStatusBar.setName(0, state.player1);
            mStatusBar.setName(1, state.player2);


            // Only timed games get the give-up option and clocks. State 3 disposes the timer; any
            // other state feeds both sides' remaining and turn times.
            if(state.timer)
            {
                RestGameActivity.this.slideMenu.showGiveUp();

                if (state.state == 3)
                {

                    gameTimerController.dispose();
                }
                else
                {
                    // The running side is ours when active is true, otherwise the other colour.
                    // For example, colour 1 and not active gives side 0.
                    gameTimerController.setState(state.timeleft[0], state.timeturn[0], state.timeleft[1], state.timeturn[1], state.active ? state.color: (state.color ^ 1));

                }

            }
            // surrenders is indexed by colour, and a non-null entry means that side has offered to
            // give up.
            if(state.surrenders != null)
            {

                if (mStatusBar != null) {
                    mStatusBar.setWhiteSurrender(state.surrenders[0] != null);
                    mStatusBar.setBlackSurrender(state.surrenders[1] != null);
                }

                if(state.surrenders[state.color ^ 1] != null)
                {


                    showOpponentGaveUp(state.surrenders[1 ^ state.color]);

                }
                // We sent an offer, the server shows none from us, and the game is not in state 3,
                // so the offer is treated as rejected.
                if(state.surrenders[state.color] == null && giveUpSent && state.state != 3)
                {
                    showOpponentRejected();
                }
            }

            // mTurn is updated last and is used by later give-up and state requests.
            mTurn = state.turn;


        }

        @Override
        public void onFailure(Call<GameState> call, Throwable t) {
            super.onFailure(call, t);
            Timber.e("state request failed:" + t.getMessage() + "  \n infront:" + inFront );
            // The state request is retried with the same turn after 10 s, but only while inFront
            // is true.
            if (inFront) {
                callbackHandler.postDelayed(() -> requestNewState(turn), SEND_DELAY_MILLIS);
            }
        }

        @Override
        public void onComplete() {
            callbacks.remove(this);
        }
    }

    public class StatusCallback extends BaseCallback<RatingWinType[]> {

        @Override
        public void success(Response<RatingWinType[]> response) {
            super.success(response);
            RatingWinType[] res = response.body();
            // The body must have at least three entries: a result, then the white and black
            // surrender entries.
            if (res.length < 3) {
                return;
            }

            // A null result means the game goes on: the next poll is set for 15 s before the other
            // checks. Any non-null result ends the game through onGameOverError.
            if (res[0] == null) {
                pingWinType(true);

                // Our own entry sits at colour + 1; for example, colour 1 reads res[2]. A missing
                // entry after we offered counts as a rejection.
                if(res[mGameController.getPlayerColor() + 1] == null && giveUpSent)
                {
                    showOpponentRejected();
                }

                if (mStatusBar != null) {
                    mStatusBar.setWhiteSurrender(res[1] != null);
                    mStatusBar.setBlackSurrender(res[2] != null);
                }
            } else {
                mGameController.onGameOverError();
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            callbacks.remove(this);
        }
    }

    /**
     * Immutable bus event that carries a piece of chat text.
     */
    public static class EditMessageTextEvent {
        public final CharSequence messageText;

        public EditMessageTextEvent(CharSequence messageText) {
            this.messageText = messageText;
        }
    }

    /**
     * Marker event posted when the board page is selected.
     */
    public static class RequestLoseFocus {

    }

    /**
     * Right is the visible navigation-bar inset or 0; bottom is the keyboard height in pixels.
     */
    public static class RequestScreenPadding
    {
        final int right;
        final int bottom;

        public RequestScreenPadding(int right, int bottom) {
            this.right = right;
            this.bottom = bottom;
        }

        public int getRight() {
            return right;
        }

        public int getBottom() {
            return bottom;
        }
    }

    /**
     * Single shared instances are posted on each page change and each batch of chat messages.
     */
    private static GameFragment.ShowMessageIconEvent SHOW_MESSAGE_ICON = new GameFragment.ShowMessageIconEvent();
    private static GameFragment.HideMessageIconEvent HIDE_MESSAGE_ICON = new GameFragment.HideMessageIconEvent();

    private class WebGamePagerAdapter extends FragmentPagerAdapter {

        WebGamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // getCount returns 2, so the null branch is never requested.
            switch (i) {
                case 0: {
                    return new GameFragment();
                }
                case 1: {
                    return new GameChatFragment();
                }
                default: {
                    return null;
                }
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Requests fresh state once more than 60 s have passed since lastRequestStateTime. For
     * example, a gap of 61000 ms triggers a request, while a zero timestamp disables the check.
     */
    private void checkStateRequest() {
        final long currTime = SystemClock.uptimeMillis();
        if (lastRequestStateTime != 0) {
            if (currTime - lastRequestStateTime > 60000) {
                requestNewState(mGameController.getTurn());
            }
        }
    }

    private void showOpponentRejected() {
        // Clearing the flag first keeps later polls from repeating this toast.
        giveUpSent = false;
        Toast.makeText(this, R.string.give_up_offer_was_rejected, Toast.LENGTH_LONG).show();
    }

    private void showOpponentGaveUp(RatingWinType ratingWinType) {
        // A new prompt is built only when none is showing, so repeated updates do not stack
        // dialogs. Confirming accepts; cancelling rejects and passes the "don't offer again"
        // checkbox.
        if (opponentGaveUpDialog == null || !opponentGaveUpDialog.isShowing()) {
            opponentGaveUpDialog = (new WuiAlertDialog.Builder())
                    .setText(getString(R.string.warningtitle), getString(R.string.gave_up_opponent, getStringType(ratingWinType)))
                    .setCheck(getString(R.string.give_up_dont_offer_again))
                    .setPositiveButton(dialog -> onAcceptSurrender())
                    .setNegativeCancelListener(dialog -> onRejectSurrender(dialog.isChecked()))
                    .setLightTheme( BackgroundManager.get().isLightTheme())
                    .create(this);
            opponentGaveUpDialog.show();
        }
    }

    @Override
    public void onGameViewCreated(GameViewAdapter adapter) {
        super.onGameViewCreated(adapter);
        // Timer views are resized on the UI thread once the game view exists.
        runOnUiThread(() -> {
            if (gameTimerController != null)
                gameTimerController.AdjustSize();
        });
    }

    private String getStringType(RatingWinType ratingWinType) {
        String type = "";
        // The four listed types map to strings; any other type leaves the text empty.
        switch (ratingWinType) {
            case STANDARD:
                type = getString(R.string.give_up_type_standard);
                break;
            case MARS:
                type = getString(R.string.give_up_type_mars);
                break;
            case KOKS:
                type = getString(R.string.give_up_type_koks);
                break;
            case HOME_MARS:
                type = getString(R.string.give_up_type_home_mars);
                break;
        }
        return type;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus schedules delayedHide(300); losing focus drops pending what-0 hide
        // messages.
        if(hasFocus)
            delayedHide(300);
        else
            hideHandler.removeMessages(0);
    }

    public void onAcceptSurrender() {
        SessionService.get().getGameService().surrenderAccept()
                .enqueue(new ToastCallback(this, R.string.give_up_acceted));
        // Clearing the reference lets the next offer build a fresh dialog.
        opponentGaveUpDialog = null;
    }

    public void onRejectSurrender(boolean remember) {
        // The remember choice is sent as 1 or 0.
        SessionService.get().getGameService().surrenderReject(remember ? 1 : 0)
                .enqueue(new ToastCallback(this, R.string.give_up_rejected));
        opponentGaveUpDialog = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        final View activityRootView = getWindow().getDecorView().getRootView();
        final Rect rect = new Rect();
        // From API 30 the insets listener does this work, so no layout listener is added there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return;
        }
        // Below API 30 the keyboard is inferred from the visible frame. If the root height equals
        // the frame height there is no keyboard; otherwise there is one, for example a root of
        // 1920 against a frame of 1200. If the widths match, no side bar is taking space, so the
        // navigation bar is shown.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener = () -> {
            activityRootView.getWindowVisibleDisplayFrame(rect);
            if (activityRootView.getHeight() == rect.height()) {
                delayedHide(300);
            } else {
                if (activityRootView.getWidth() - rect.width() == 0) {
                    showNavigationBar();
                }

                hideHandler.removeMessages(0);
            }
        });
    }

    protected void showNavigationBar() {
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();

        // The legacy hide and immersive flags are cleared, then the bar is also shown through the
        // insets controller for newer platforms.
        uiOptions &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        decorView.setSystemUiVisibility(uiOptions);

        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), decorView);
        windowInsetsController.show(WindowInsetsCompat.Type.navigationBars());

        // Requests dark navigation-bar icons, which suit a light bar.
        windowInsetsController.setAppearanceLightNavigationBars(true);
    }

    private void notifyScreenPadding(RequestScreenPadding requestScreenPadding){
        // Subscribers on the application bus apply this padding to their layouts.
        BackgammonApplication.bus.post(requestScreenPadding);
    }
}
