/*
 * Keeps one cached board background for the game, sized to the last surface it was asked for. It
 * is rebuilt when that size, the chosen background or the classic look changes. init must run
 * before get, which otherwise returns null. getBackgroundForGame builds from the name stored in
 * the default shared preferences, while onBackgroundChange and invalidateClassic replace the
 * cached instance at its current size. getBackgroundForChooser builds preview drawables that are
 * never cached. The two known names map to the classic or dark wood implementation, and any other
 * name throws.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.desc.ClassicDescBackground;
import org.zalvario.games.backgammon.graphics.desc.DarkWoodDescBackground;
import org.zalvario.games.backgammon.graphics.desc.DescBackground;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

public class BackgroundManager {
  public static final String DEFAULT_BACKGROUND = "ClassicBackground";

  public static final String CLASSIC_BACKGROUND = "ClassicBackground";
  public static final String DARK_WOOD_BACKGROUND = "DarkWoodBackground";

  public static final String[] BACKGROUND_NAMES = {CLASSIC_BACKGROUND, DARK_WOOD_BACKGROUND};

  /**
   * Single shared instance; each init call replaces it, so get stops returning the earlier one.
   */
  private static BackgroundManager instance;

  public static void init(Context context) {
    instance = new BackgroundManager(context);
  }

  public static BackgroundManager get() {
    return instance;
  }

  private Context mContext;
  private SharedPreferences mPreference;

  /**
   * Background last built for the game, null until the first getBackgroundForGame call; its width
   * and height record the size it was built for and drive ensureCorrectSize.
   */
  private DescBackground mCurrentDesc;

  private BackgroundManager(Context context) {
    mContext = context.getApplicationContext();
    mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
  }

  /**
   * Rebuilds the cached background under the new name at the cached size. Does nothing when
   * nothing is cached yet, because the next getBackgroundForGame reads the name from preferences.
   * Also does nothing when the name matches the cached one. An unknown name throws from create.
   */
  public void onBackgroundChange(String backgroundName) {
    if (mCurrentDesc != null) {
      if (backgroundName.equals(mCurrentDesc.getName())) return;

      mCurrentDesc = create(backgroundName, mCurrentDesc.getWidth(), mCurrentDesc.getHeight(), true);
    }
  }

  /**
   * Without a cached background the preference is not read: null counts as classic, so this
   * returns true.
   */
  public boolean isLightTheme() {
    String name = mCurrentDesc == null ? CLASSIC_BACKGROUND : mCurrentDesc.getName();
    return name.equals(CLASSIC_BACKGROUND);
  }

  /**
   * Builds from the stored preference name, not the cached background's name, both on first use
   * and on any size change. For example, a cache built at 800x480 and asked for 480x800 is
   * rebuilt, while another 800x480 request returns the same instance.
   */
  private void ensureCorrectSize(int width, int height) {
    Timber.d("ensureCorrectSize: %d %d", width, height);
    if (mCurrentDesc == null) {
      Timber.d("mCurrentDesc == null");
      mCurrentDesc = create(getDefaultBackgroundName(), width, height, true);
    } else if (width != mCurrentDesc.getWidth() || height != mCurrentDesc.getHeight()) {
      Timber.d("wrong width ot height");
      mCurrentDesc = create(getDefaultBackgroundName(), width, height, true);
    }
  }

  /**
   * clearColor is true for game backgrounds and false for chooser previews. Names are matched
   * exactly, and anything else, including null, throws IllegalArgumentException.
   */
  private DescBackground create(String backgroundName, int width, int height, boolean clearColor) {
    if (CLASSIC_BACKGROUND.equals(backgroundName)) {
      return new ClassicDescBackground(CLASSIC_BACKGROUND, width, height, mContext.getResources(), clearColor);
    } else if (DARK_WOOD_BACKGROUND.equals(backgroundName)){
      return new DarkWoodDescBackground(DARK_WOOD_BACKGROUND, width, height, mContext.getResources(), clearColor);
    } else {
      throw new IllegalArgumentException("Unknown background name:" + backgroundName);
    }
  }



  public DescBackground getBackgroundForGame(int width, int height) {
    ensureCorrectSize(width, height);
    return mCurrentDesc;
  }

  /**
   * Falls back to the classic name when the preference key holds no value.
   */
  public String getDefaultBackgroundName() {
    String prefKey = mContext.getString(R.string.settings_background_key);
    return mPreference.getString(prefKey, CLASSIC_BACKGROUND);
  }

  /**
   * Only the classic name maps to the light status bar drawable; dark wood and any other stored
   * name map to the dark one.
   */
  public int getDefaultBackgroundRes() {
    String name = get().getDefaultBackgroundName();
    int res;
    if (name.equals(CLASSIC_BACKGROUND)) {
      res = R.drawable.status_bar_light_background;
    } else {
      res = R.drawable.status_bar_dark_background;
    }
    return res;
  }

  public Drawable getBackgroundForChooser(String backgroundName, int thumbnailWidth, int thumbnailHeight) {
    // Previews are built landscape: the longer thumbnail side becomes the width and the shorter
    // the height, so 120x80 and 80x120 both build at 120 wide and 80 high.
    int sampleSize = Math.max(thumbnailWidth, thumbnailHeight);
    int sampleHeight = Math.min(thumbnailWidth, thumbnailHeight);

    // A background sizes the shared board geometry to itself: the game's size is given back after
    // the sample is built.
    int gameWidth = DescUtils.width, gameHeight = DescUtils.height;
    Drawable drawable = create(backgroundName, sampleSize, sampleHeight, false).getDescDrawable();
    // A saved size of zero or less means no game geometry was computed yet, so the geometry is
    // left as the preview set it.
    if (gameWidth > 0 && gameHeight > 0) {
      DescUtils.calc(gameWidth, gameHeight);
    }
    return drawable;
  }

  /**
   * Looks up the platform's navigation bar height dimension by name; getIdentifier returns 0 when
   * there is none, and the result then stays 0.
   */
  private int getNavigationBarHeight() {
    int result = 0;
    Resources resources = mContext.getResources();

    int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
    if (resourceId > 0) {
      result = resources.getDimensionPixelSize(resourceId);
    }
    return result;
  }

  /**
   * Forces a fresh classic background at the cached size; a null cache or a dark wood one fails
   * the instanceof check and is kept as is.
   */
  public void invalidateClassic() {
    if (!(mCurrentDesc instanceof ClassicDescBackground)) {
      return;
    }
    mCurrentDesc = create(CLASSIC_BACKGROUND, mCurrentDesc.getWidth(), mCurrentDesc.getHeight(), true);
  }
}
