/*
 * Hosts a libGDX game view inside an Android fragment and layers a hidden new-messages icon over
 * it. onCreateView builds the game adapter, the container layout, the GL view and the icon with
 * its animator. onResume passes the activity's slide menu to the container and registers with the
 * application event bus. onPause unregisters, so the Show/Hide handlers receive events only while
 * the fragment is resumed. The multi-screen flag travels in the fragment arguments written by
 * create.
 */
package org.zalvario.games.backgammon.ui.fragments;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.squareup.otto.Subscribe;

import org.zalvario.games.backgammon.BackgammonApplication;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.GameViewAdapter;
import org.zalvario.games.backgammon.ui.views.GameContainerLayout;
import org.zalvario.games.backgammon.ui.views.SlideMenu;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.utils.LayoutResolutionStrategy;

import timber.log.Timber;

public class GameFragment extends AndroidFragmentApplication {
    public static final String TAG = "GameFragment";
    /**
     * Bundle key under which create stores the flag and from which isMultiScreen reads it.
     */
    private static final String MULTI_SCREEN_KEY = "is_multi_screen";
    private GameViewAdapter gameViewAdapter;
    private GameContainerLayout gameContainerLayout;
    private ImageView mNewMessagesIcon;
    private AnimatorSet mNewMessagesAnimation;
    /**
     * Empty marker events; the event type alone picks the bus handler, and no data is carried.
     */
    public static class ShowMessageIconEvent {}
    public static class HideMessageIconEvent {}
    public GameFragment() {
        Timber.d("GameFragment constructor:" + this);
    }
    /**
     * Keeping the flag in the arguments rather than a field means Android restores it when it
     * recreates the fragment through the no-argument constructor.
     */
    public static GameFragment create(boolean multiScreen) {
        GameFragment gameFragment = new GameFragment();

        Bundle args = new Bundle();
        args.putBoolean(MULTI_SCREEN_KEY, multiScreen);
        gameFragment.setArguments(args);

        return gameFragment;
    }
    public boolean isMultiScreen() {
        // Returns false when no arguments were set, for example when the fragment was built with
        // the constructor instead of create.
        return getArguments() != null && getArguments().getBoolean(MULTI_SCREEN_KEY, false);
    }
    @Override
    public void onCreate(Bundle bundle) {
        Timber.d("onCreate:" + this);
        super.onCreate(bundle);
        // Not retained, so after a configuration change the fragment is rebuilt and onCreateView
        // creates a fresh adapter and view.
        this.setRetainInstance(false);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView:" + this);
        // A new adapter is made on each view creation; getGameViewAdapter returns null until this
        // has run.
        gameViewAdapter = new GameViewAdapter(getActivity());
        gameContainerLayout = new GameContainerLayout(inflater.getContext());

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
        // Asks for 2-sample multisampling on the GL surface.
        cfg.numSamples = 2;
        cfg.resolutionStrategy = new LayoutResolutionStrategy();
        View gameView = initializeForView(gameViewAdapter, cfg);

        // The game view is added first so the icon, added later, draws on top of it.
        gameContainerLayout.addView(gameView);

        mNewMessagesIcon = new ImageButton(inflater.getContext());
        mNewMessagesIcon.setImageResource(R.drawable.letter);
        mNewMessagesIcon.setPadding(0,0,0,0);
        mNewMessagesIcon.setBackgroundDrawable(null);
        mNewMessagesIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Stays hidden until a ShowMessageIconEvent arrives.
        mNewMessagesIcon.setVisibility(View.GONE);
        gameContainerLayout.addView(mNewMessagesIcon);

        RelativeLayout.LayoutParams lh = (RelativeLayout.LayoutParams) mNewMessagesIcon.getLayoutParams();
        // RelativeLayout rules pin the icon to the right edge, centred vertically.
        lh.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lh.addRule(RelativeLayout.CENTER_VERTICAL);
        // Width is the DescUtils border width plus 5 pixels.
        lh.width = DescUtils.borderWidth + 5;
        mNewMessagesIcon.setLayoutParams(lh);
        mNewMessagesAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.new_messages_icon);
        // Inflated once and reused; each show cancels and restarts this same animator.
        mNewMessagesAnimation.setTarget(mNewMessagesIcon);

        return gameContainerLayout;
    }

    public GameViewAdapter getGameViewAdapter() {
        return gameViewAdapter;
    }

    public void onResume() {
        super.onResume();

        if (getActivity() == null) {
            return;
        }

        // If the activity layout has no slide menu, the container keeps its previous one.
        SlideMenu sm = (SlideMenu) getActivity().findViewById(R.id.slide_menu);
        if (sm != null) {
            gameContainerLayout.setSlideMenu(sm);
        }

        // Paired with the unregister in onPause, so registration follows the resumed state.
        BackgammonApplication.bus.register(this);
    }

    @Subscribe
    public void showNewMessagesIcon(ShowMessageIconEvent event) {

        Timber.d("showNewMessagesIcon");
        // An already visible icon returns early, so repeated show events do not restart the
        // animation.
        if (mNewMessagesIcon.getVisibility() == View.VISIBLE) {
            return;
        }

        mNewMessagesIcon.setVisibility(View.VISIBLE);
        // Clears any vertical offset left from an earlier run before the animation starts again.
        mNewMessagesIcon.setTranslationY(0);

        // Cancelling first stops a run still in progress, so start begins from the start.
        mNewMessagesAnimation.cancel();
        mNewMessagesAnimation.start();

    }

    @Subscribe
    public void hideNewMessagesIcon(HideMessageIconEvent event) {
        Timber.d("hideNewMessagesIcon");
        mNewMessagesIcon.setVisibility(View.GONE);
    }

    public void onPause() {
        super.onPause();

        // From here on, bus events no longer reach the two handlers until the next onResume.
        BackgammonApplication.bus.unregister(this);
    }

}
