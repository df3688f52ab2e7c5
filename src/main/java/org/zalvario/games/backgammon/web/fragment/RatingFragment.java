/*
 * Shows the player's rating and positions and a top-players list read from a content-provider
 * cursor, and runs the search for a rated opponent. Pressing start sends joinRating. On success a
 * countdown wait dialog appears and ratingStatus is polled every four seconds through the handler
 * until the server reports found, cancelled or timed out; found opens RestGameActivity.
 * mStartSearchMillis is the shared search state: it survives recreation through the saved bundle
 * and makes onResume resume polling. onPause stops polling, asks SessionService to cancel the
 * search and asks the activity to close its wait dialog.
 */
package org.zalvario.games.backgammon.web.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import apai.mobi.woodui.dialog.WuiAlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.db.UserProvider;
import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.model.SprinterInfo;
import org.zalvario.games.backgammon.model.StatusResponse;
import org.zalvario.games.backgammon.rest.model.GameState;
import org.zalvario.games.backgammon.rest.model.UserProfile;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.dialogs.WaitProgressDialog;
import org.zalvario.games.backgammon.web.BaseWebActivity;
import org.zalvario.games.backgammon.web.RestGameActivity;
import org.zalvario.games.backgammon.web.adapters.TopPlayersListAdapter;
import org.zalvario.games.backgammon.web.callback.BaseCallback;
import org.zalvario.games.backgammon.web.callback.BaseObserver;
import org.zalvario.games.backgammon.web.chat.MedalResolver;
import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.Response;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import timber.log.Timber;

public class RatingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, WaitProgressDialog.CancelListener {

    public static final String TAG = "RatingFragment";
    /**
     * Bundle key for mStartSearchMillis, written only while a search is running and read back in
     * onActivityCreated.
     */
    public static final String BUNDLE_KEY_START_SEARCH = "start search millis";

    /**
     * Set in onCreate and onResume and cleared in onPause; the network callbacks check it so they
     * don't show dialogs or start polling while the fragment is not in front.
     */
    private boolean isFront = false;

    private StickyListHeadersListView mListView;
    private TextView mPositionTextView;
    private TextView mRatingTextView;
    private Button mStartRatingButton;
    private WaitProgressDialog waitDialog;
    /**
     * Callback for the status poll now in progress; non-null means a search is being polled, and
     * onPause uses that as its signal to cancel the search.
     */
    private PendingRatingCallback mPendingCallback;
    /**
     * Observer for a cancel the user started from the wait dialog, kept so onPause can dispose it
     * if the reply has not arrived.
     */
    private BaseObserver<ResponseBody> mCancelSearchObserver;

    private TopPlayersListAdapter mTopListAdapter;
    /**
     * Last sprinters JSON passed to updateSprintersFromString; onCreateView reuses it and falls
     * back to preferences when it is empty.
     */
    private String sprintersString;
    /**
     * Wall-clock millis when the current search started, or 0 when none is running; it drives the
     * remaining countdown and the resume-on-restart logic.
     */
    private long mStartSearchMillis;
    public static final long RATING_STATUS_PERIOD_MILLIS = 4000L;
    private Handler mHandler;

    /**
     * Set when the user cancels from the wait dialog, so that a later timeout reply (code 2) shows
     * the cancelled message instead of the timeout one.
     */
    private boolean mIsCancelled;

    /**
     * Posted by the code-3 branch of PendingRatingCallback; it enqueues a new status request with
     * whatever mPendingCallback is current when it runs.
     */
    private Runnable requestStatusRunnable = new Runnable() {
        @Override
        public void run() {
            SessionService.get().getGameService().ratingStatus().enqueue(mPendingCallback);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFront = true;
        getLoaderManager().initLoader(R.id.loader_top_list, null, this);
        mHandler = new Handler();
        Timber.d(TAG, "onCreate:" + savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Timber.d(TAG, "onActivityCreated:");
        // The wait dialog is a fragment the fragment manager restores by tag, so the reference is
        // looked up again after recreation for onCancel to use.
        waitDialog = (WaitProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag("WaitProgressDialog");
        // Restoring the start time lets onResume see a search in progress and resume polling.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_START_SEARCH)) {
            mStartSearchMillis = savedInstanceState.getLong(BUNDLE_KEY_START_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aa_rating_fragment_layout, container, false);
        mStartRatingButton = (Button) rootView.findViewById(R.id.web_rating_start_rating);
        mStartRatingButton.setOnClickListener(v -> {
            Timber.d(TAG, "Start find rating");
            // The button stays disabled until joinRating answers; both JoinRatingCallback branches
            // enable it again, so one tap sends only one join.
            mStartRatingButton.setEnabled(false);
            startRating();
        });
        mRatingTextView = (TextView) rootView.findViewById(R.id.web_profile_rating_value);
        mPositionTextView = (TextView) rootView.findViewById(R.id.web_profile_position_value);
        mListView = (StickyListHeadersListView) rootView.findViewById(R.id.web_rating_top_players_list);
        rootView.findViewById(R.id.web_rating_info_button).setOnClickListener(v -> showInfoDialog());
        rootView.findViewById(R.id.web_rating_info_text_button).setOnClickListener(v -> showTextInfoDialog());
        mTopListAdapter = new TopPlayersListAdapter(getActivity());
        // On a fresh instance sprintersString is null, so the copy saved by GetSprintersCallback
        // in preferences is shown.
        if (TextUtils.isEmpty(sprintersString)) {
            updateSprintersFromString(PreferenceUtils.get().getSprinters());
        } else {
            updateSprintersFromString(sprintersString);
        }
        mListView.setAdapter(mTopListAdapter);

        rootView.findViewById(R.id.web_rating_restore_rating).setOnClickListener(v -> restoreRatingGame());
        // The profile may already be loaded; later changes arrive through onProfileLoadListener
        // once resumed.
        if (SessionService.get().getCurrentUser() != null) {
            setCurrentRatingData(SessionService.get().getCurrentUser());
        }
        Timber.d(TAG, "onCreateView");
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Timber.d(TAG, "onSaveInstanceState :" + outState);
        // A value of 0 means no search, so nothing is saved and a recreated fragment will not
        // poll.
        if (mStartSearchMillis > 0) {
            outState.putLong(BUNDLE_KEY_START_SEARCH, mStartSearchMillis);
        }
        super.onSaveInstanceState(outState);
    }

    private void showTextInfoDialog() {
        if (getActivity() == null) {
            return;
        }
        WuiAlertDialog.Builder constructor = new WuiAlertDialog.Builder();
        constructor.setText(getString(R.string.info), getString(R.string.rating_text_memo));
        constructor.create(getActivity()).show();
    }

    private void showInfoDialog() {
        if (getActivity() == null) {
            return;
        }
        WuiAlertDialog.Builder constructor = new WuiAlertDialog.Builder();
        constructor.setText(getString(R.string.info), getString(R.string.rating_memo));
        constructor.create(getActivity()).show();
    }

    /**
     * Records the start time before the request so the countdown and saved state cover the whole
     * search; mIsCancelled is reset for the new search.
     */
    private void startRating() {
        mStartSearchMillis = System.currentTimeMillis();
        mIsCancelled = false;
        SessionService.get().getGameService().joinRating().enqueue(new JoinRatingCallback());
    }

    /**
     * The tag lookup keeps one dialog on screen. The target fragment routes the dialog's cancel to
     * onCancel, and with dismiss-on-cancel off the dialog stays up, showing the canceling message,
     * until CancelRatingSearch gets the server's reply.
     */
    private void showWaitDialog(int countSeconds) {
        Timber.d(TAG, "showWaitDialog call:" + countSeconds);
        if (getActivity() == null) {
            return;
        }

        waitDialog = (WaitProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag("WaitProgressDialog");
        if (waitDialog == null || !waitDialog.isVisible()) {
            Timber.d(TAG, "showWaitDialog :" + countSeconds);
            String message = getResources().getString(R.string.rating_search_oponent);
            waitDialog = WaitProgressDialog.newInstanceWithCountDown(message, countSeconds, null);
            waitDialog.setTargetFragment(RatingFragment.this, 0);
            waitDialog.setDismissOnCancel(false);
            waitDialog.show(getActivity().getSupportFragmentManager(), "WaitProgressDialog");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        SessionService.get().registerOnProfileListener(onProfileLoadListener);
        Timber.d(TAG, "onResume");
        // restartLoader reloads the cursor on each resume, and requestTopListUpdate asks the
        // session to fetch newer data for it.
        getLoaderManager().restartLoader(R.id.loader_top_list, null, this);
        SessionService.get().requestTopListUpdate();
        // A search that was running before pause or recreation is picked up again by polling its
        // status.
        if (mStartSearchMillis > 0) {
            startPendingRating();
        }
    }

    @Override
    public void onPause() {
        Timber.d(TAG, "onPause");
        isFront = false;
        SessionService.get().unregisterOnProfileListener(onProfileLoadListener);
        // Drops any queued status poll; the request in flight is stopped through cancell on the
        // callback.
        mHandler.removeCallbacksAndMessages(null);
        if (mPendingCallback != null) {
            mPendingCallback.cancell();
            mPendingCallback = null;
            // mStartSearchMillis is not reset here, so the next onResume polls the status again.
            SessionService.get().cancelFindRatingGame(new BaseObserver<>());
            dissmisRatingProgressDialog();
        }
        if (mCancelSearchObserver != null && !mCancelSearchObserver.isDisposed()) {
            mCancelSearchObserver.dispose();
        }
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.id.loader_top_list) {
            return new CursorLoader(getActivity(), UserProvider.TOP_LIST_URI, null, null, null, null);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor fails moveToFirst and is ignored, so the adapter keeps its previous
        // players.
        if (data != null && data.moveToFirst() && loader.getId() == R.id.loader_top_list) {
            List<TopListUser> topList = CupboardFactory.cupboard().withCursor(data).list(TopListUser.class);
            MedalResolver.get().setTop(topList);
            mTopListAdapter.addPlayers(3,
                    topList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Registered in onResume and removed in onPause, so profile updates reach the text views only
     * while the fragment is in front.
     */
    private SessionService.OnProfileLoadListener onProfileLoadListener = new SessionService.OnProfileLoadListener() {

        @Override
        public void onProfileLoaded(UserProfile user) {
            setCurrentRatingData(user);
        }
    };

    private void dissmisRatingProgressDialog() {
        Timber.d(TAG, "dissmisRatingProgressDialog");
        // Only a BaseWebActivity hosts the wait dialog closed here; any other host makes this a
        // no-op.
        if (getActivity() == null || !(getActivity() instanceof BaseWebActivity)) {
            return;
        }
        BaseWebActivity activity = (BaseWebActivity) getActivity();
        activity.cancelWaitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d(TAG, "onDestroy");
    }

    /**
     * A new callback per poll chain, so a callback cancelled in onPause cannot keep polling.
     */
    private void startPendingRating() {
        Timber.d(TAG, "startPendingRating");
        mPendingCallback = new PendingRatingCallback();
        SessionService.get().getGameService().ratingStatus().enqueue(mPendingCallback);
    }

    /**
     * Invoked by the wait dialog's cancel. The dialog stays open with a canceling message, and the
     * observer is kept so onPause can dispose it.
     */
    @Override
    public void onCancel(Bundle args) {
        mIsCancelled = true;
        waitDialog.setMessage(R.string.rating_search_canceling);
        SessionService.get().cancelFindRatingGame(mCancelSearchObserver = new CancelRatingSearch());
    }

    /**
     * Dismisses the wait dialog only once the server confirms the cancel; a failed cancel leaves
     * it open.
     */
    public class CancelRatingSearch extends BaseObserver<ResponseBody> {

        @Override
        public void onNext(ResponseBody item) {
            super.onNext(item);
            Timber.d("CancelRatingSearch success - dismiss dialog!");
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
        }
    }

    /**
     * Shows a 60-second countdown and starts polling only when the fragment is in front; the start
     * button is enabled again in both outcomes.
     */
    public class JoinRatingCallback extends BaseCallback<ResponseBody> {
        @Override
        public void success(Response<ResponseBody> response) {
            super.success(response);
            Timber.d("BaseCallback", "join rating success callback");
            if (isFront) {
                showWaitDialog(60);
                startPendingRating();
            }
            mStartRatingButton.setEnabled(true);
        }

        @Override
        public void onError(Response<ResponseBody> response) {
            super.onError(response);
            Timber.d("BaseCallback", "join rating failed ");
            if (isFront && getActivity() != null) {
                Toast.makeText(getActivity(), "Failed join rating", Toast.LENGTH_SHORT).show();
            }
            mStartRatingButton.setEnabled(true);
        }
    }

    /**
     * Handles each ratingStatus reply. Only code 3 schedules another poll, so codes 0, 1 and 2 end
     * the chain. 0 closes the dialog and opens the game, 1 only shows a toast, and 2 shows a
     * timeout or cancel toast, clears the start time and closes the dialog.
     */
    public class PendingRatingCallback extends BaseCallback<StatusResponse> {

        @Override
        public void success(Response<StatusResponse> response) {
            super.success(response);
            StatusResponse status = response.body();
            Timber.d("BaseCallback", "PendingRatingCallback code:" + status.getCode());
            // Replies that arrive after the fragment is detached or paused are dropped, so no
            // toast, dialog or game start happens.
            if (getActivity() == null) {
                return;
            }
            if (!isFront) {
                return;
            }
            switch (status.getCode()) {
                // still searching: poll the status again later
                case 3:
                    // Shows the dialog again with the time left if it was lost, for example after
                    // recreation.
                    checkWaitDialogVisibility();
                    // Removing queued callbacks first keeps at most one poll waiting in the
                    // handler.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(requestStatusRunnable, RATING_STATUS_PERIOD_MILLIS);
                    break;
                case 0:
                    Timber.d("BaseCallback", "rating finding success");
                    dissmisRatingProgressDialog();
                    // Cleared before the game starts so a later onResume does not resume polling a
                    // finished search.
                    mStartSearchMillis = 0;
                    startRatingGame();
                    break;
                case 1:
                    Timber.d("BaseCallback", "rating finding cancelled");
                    Toast.makeText(getActivity(), R.string.web_rating_start_rating_cancelled, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Timber.d("BaseCallback", "rating finding timeout is cancelled:" + mIsCancelled);
                    Toast.makeText(getActivity(), mIsCancelled ?
                            R.string.web_rating_start_rating_cancelled :
                            R.string.web_rating_start_rating_timeout, Toast.LENGTH_SHORT).show();
                    mStartSearchMillis = 0;
                    dissmisRatingProgressDialog();
                    break;
            }
        }
    }

    private void restoreRatingGame() {
        GameStateCallback callback = new GameStateCallback();
        SessionService.get().getGameService().requestState(-1).enqueue(callback);
    }

    private void startRatingGame() {
        Intent intent = new Intent(getActivity(), RestGameActivity.class);
        // Started through the activity, so the result for request code 100 goes to the activity
        // rather than to this fragment.
        getActivity().startActivityForResult(intent, 100);
    }

    /**
     * Any state other than 3 opens the game screen; state 3 and a bad-request reply both show the
     * restore error.
     */
    private class GameStateCallback extends BaseCallback<GameState> {

        @Override
        public void success(Response<GameState> response) {
            super.success(response);
            if (getActivity() == null) {
                return;
            }
            GameState state = response.body();
            // state 3 means the game can no longer be restored
            if (state.state != 3) {
                startRatingGame();
            } else {
                Toast.makeText(getActivity(), R.string.web_rating_restore_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onBadRequestError(ResponseBody errorBody) {
            super.onBadRequestError(errorBody);
            if (getActivity() == null) {
                return;
            }
            Toast.makeText(getActivity(), R.string.web_rating_restore_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the sprinters to MedalResolver and the adapter, and stores them as JSON in preferences
     * so onCreateView can show them before the next fetch.
     */
    public class GetSprintersCallback extends BaseCallback<SprinterInfo[]> {
        @Override
        public void success(Response<SprinterInfo[]> response) {
            super.success(response);

            SprinterInfo[] sprinters = response.body();
            MedalResolver.get().setSprinters(sprinters);
            String sandrovs = gson.toJson(sprinters);
            PreferenceUtils.get().saveSprinters(sandrovs);
            mTopListAdapter.addSprinters(sprinters);
        }
    }

    private Gson gson = new Gson();

    /**
     * The string is kept even when empty or before the view exists; parsing and adding to the
     * adapter happen only after onCreateView has built the adapter.
     */
    private void updateSprintersFromString(final String response) {
        sprintersString = response;
        if (TextUtils.isEmpty(response)) {
            return;
        }
        if (mTopListAdapter != null) {
            Gson gson = new GsonBuilder().create();
            SprinterInfo[] sandro = gson.fromJson(response, SprinterInfo[].class);
            mTopListAdapter.addSprinters(sandro);
        }
    }

    /**
     * Rating line example: rating 1520, dayDiff 12, weekDiff -5, monthDiff 0 gives "1520 / +12 /
     * -5 / +0". Position line: ladderPosition 42 with dayPosition 0 gives "42", and dayPosition 7,
     * weekPosition 10, monthPosition 15 gives "42 / 7 / 10 / 15".
     */
    private void setCurrentRatingData(UserProfile user) {
        // A profile update can arrive before onCreateView has found the views; it is then skipped
        // and applied from getCurrentUser when the view is built.
        if (mRatingTextView == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(user.rating);
        builder.append(" / ")
                .append(getDiffString(user.dayDiff))
                .append(" / ")
                .append(getDiffString(user.weekDiff))
                .append(" / ")
                .append(getDiffString(user.monthDiff));
        mRatingTextView.setText(builder.toString());
        builder = new StringBuilder();
        builder.append(user.ladderPosition);
        if (user.dayPosition > 0) {
            builder.append(" / ")
                    .append(user.dayPosition)
                    .append(" / ")
                    .append(user.weekPosition)
                    .append(" / ")
                    .append(user.monthPosition);
        }
        mPositionTextView.setText(builder.toString());
    }

    private String getDiffString(int diff) {
        // Zero and positive changes get an explicit plus sign, so 0 becomes "+0"; negative ones
        // already carry "-".
        return diff >= 0 ? "+" + diff : String.valueOf(diff);
    }

    /**
     * Negative positions become an empty string; zero and above print as digits.
     */
    private String getPosString(int dayPosition) {
        return dayPosition >= 0 ? String.valueOf(dayPosition) : "";
    }

    private void checkWaitDialogVisibility() {
        if (getActivity() != null) {
            waitDialog = (WaitProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag("WaitProgressDialog");
            if (waitDialog == null || !waitDialog.isVisible()) {
                // Remaining countdown in seconds: a search started 25 s ago gives 60 - 25 = 35.
                // After 70 s it gives -10, which is passed on unchanged.
                int timeToEndSec = 60 - (int) ((System.currentTimeMillis() - mStartSearchMillis) / 1000);
                showWaitDialog(timeToEndSec);
            }
        }
    }

}
