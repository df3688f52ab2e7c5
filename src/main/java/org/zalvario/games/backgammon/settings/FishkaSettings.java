/*
 * Holds the chosen checker style as a static index from 0 to 8 and maps it to white and black
 * asset images. loadPreference must run first: it reads the index from shared preferences under a
 * key taken from resources. It also registers a listener that keeps the static value in step with
 * later writes to that key. saveToPreference validates a value and writes it under that same key.
 * The bitmap lookups take an explicit index, while the path lookups and the
 * getWhiteCurrent/getBlackCurrent helpers use the stored one.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.utils.Utils;

public class FishkaSettings {
  /**
   * Index used when nothing is stored; it equals the shine style.
   */
  public static final int DEFAULT = 0;

  public static final int SETTINGS_SHINE_FISHKA = 0;
  public static final int SETTINGS_MONO_FISHKA = 1;
  public static final int SETTINGS_WOOD_FISHKA = 2;
  public static final int SETTINGS_WOOD_FISHKA_ROTATED = 3;
  public static final int SETTINGS_FISHKA_CHECKERS = 4;
  public static final int SETTINGS_FISHKA_CHECKERS_MONO = 5;
  public static final int SETTINGS_FISHKA_PRESSED = 6;
  public static final int SETTINGS_FISHKA_PRESSED_MONO = 7;
  public static final int SETTINGS_FISHKA_CONCAVE = 8;
  /**
   * Number of styles: valid indexes run from 0 to COUNT - 1, and each lookup below has one case
   * per index.
   */
  public static final int SETTINGS_FISHKA_COUNT = 9;

  /**
   * Shared by every lookup that uses the stored style; changed by setCurrent and by the preference
   * listener.
   */
  private static int current;
  private static String preferenceKey;
  /**
   * Kept in a static field because SharedPreferences holds registered listeners only weakly;
   * without a strong reference the listener could be collected and updates would stop arriving.
   */
  private static SharedPreferences.OnSharedPreferenceChangeListener listener;

  /**
   * Values below SETTINGS_FISHKA_COUNT are stored and return true; for example 8 is kept, while 9
   * leaves current unchanged and returns false.
   */
  public static boolean setCurrent(int value) {
    if (value < SETTINGS_FISHKA_COUNT) {
      current = value;
      return true;
    }
    return false;
  }

  public static int getCurrent() {
    return current;
  }

  public static void loadPreference(SharedPreferences pref, Resources res) {
    preferenceKey = res.getString(R.string.settings_fishkas_key);
    // A missing entry gives DEFAULT.
    current = pref.getInt(preferenceKey, DEFAULT);
    listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

      @Override
      public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
        // Other keys are ignored; if the style entry was removed, getInt falls back to the current
        // value, so the style stays as it was.
        if (key.equals(preferenceKey)) {
          current = pref.getInt(preferenceKey, current);
        }
      }
    };
    pref.registerOnSharedPreferenceChangeListener(listener);
  }

  /**
   * current is set before the write, so the listener fired by the write reads back the same value;
   * a rejected value writes nothing.
   */
  public static void saveToPreference(SharedPreferences pref, int value) {
    if (setCurrent(value)) {
      pref.edit().putInt(preferenceKey, value).apply();
    }
  }

  /**
   * Each case loads its asset through Utils.getBitmapFromAsset on every call, with no caching
   * here, and an index outside 0 to 8 returns null. The white and black lookups and the two path
   * methods must list the same file for each index.
   */
  public static Bitmap getFishkaBitmapWhite(Context context, int value) {
    Bitmap res = null;
    switch (value) {
      case SETTINGS_SHINE_FISHKA:
        res = Utils.getBitmapFromAsset(context, "images/fishka_white_gl.png");
        break;
      case SETTINGS_MONO_FISHKA:
        res = Utils.getBitmapFromAsset(context, "images/fishka_mono_white_gl.png");
        break;
      case SETTINGS_WOOD_FISHKA:
        res = Utils.getBitmapFromAsset(context, "images/fishka_wood_white_gl.png");
        break;
      case SETTINGS_WOOD_FISHKA_ROTATED:
        res = Utils.getBitmapFromAsset(context, "images/fishka_wood_white_gl_rotated.png");
        break;
      case SETTINGS_FISHKA_CHECKERS:
        res = Utils.getBitmapFromAsset(context, "images/fishka_white_checkers.png");
        break;
      case SETTINGS_FISHKA_CHECKERS_MONO:
        res = Utils.getBitmapFromAsset(context, "images/fishka_white_checkers_mono.png");
        break;
      case SETTINGS_FISHKA_PRESSED:
        res = Utils.getBitmapFromAsset(context, "images/fishka_white_pressed.png");
        break;
      case SETTINGS_FISHKA_PRESSED_MONO:
        res = Utils.getBitmapFromAsset(context, "images/fishka_white_pressed_mono.png");
        break;
      case SETTINGS_FISHKA_CONCAVE:
        res = Utils.getBitmapFromAsset(context, "images/fishka_white_concave.png");
        break;
      default:
        break;
    }
    return res;
  }

  /**
   * Same index mapping as the white lookup but with the black images; an out-of-range index
   * returns null.
   */
  public static Bitmap getFishkaBitmapBlack(Context context, int value) {
    Bitmap res = null;
    switch (value) {
      case SETTINGS_SHINE_FISHKA:
        res = Utils.getBitmapFromAsset(context, "images/fishka_black_gl.png");
        break;
      case SETTINGS_MONO_FISHKA:
        res = Utils.getBitmapFromAsset(context, "images/fishka_mono_black_gl.png");
        break;
      case SETTINGS_WOOD_FISHKA:
        res = Utils.getBitmapFromAsset(context, "images/fishka_wood_black_gl.png");
        break;
      case SETTINGS_WOOD_FISHKA_ROTATED:
        res = Utils.getBitmapFromAsset(context, "images/fishka_wood_black_gl_rotated.png");
        break;
      case SETTINGS_FISHKA_CHECKERS:
        res = Utils.getBitmapFromAsset(context, "images/fishka_black_checkers.png");
        break;
      case SETTINGS_FISHKA_CHECKERS_MONO:
        res = Utils.getBitmapFromAsset(context, "images/fishka_black_checkers_mono.png");
        break;
      case SETTINGS_FISHKA_PRESSED:
        res = Utils.getBitmapFromAsset(context, "images/fishka_black_pressed.png");
        break;
      case SETTINGS_FISHKA_PRESSED_MONO:
        res = Utils.getBitmapFromAsset(context, "images/fishka_black_pressed_mono.png");
        break;
      case SETTINGS_FISHKA_CONCAVE:
        res = Utils.getBitmapFromAsset(context, "images/fishka_black_concave.png");
        break;
      default:
        break;
    }
    return res;
  }

  /**
   * Uses the stored style rather than a parameter. The paths match those loaded by
   * getFishkaBitmapWhite, and an out-of-range stored value returns null.
   */
  public static String getFishkaWhitePath() {
    String res = null;
    switch (current) {
      case SETTINGS_SHINE_FISHKA:
        res = "images/fishka_white_gl.png";
        break;
      case SETTINGS_MONO_FISHKA:
        res = "images/fishka_mono_white_gl.png";
        break;
      case SETTINGS_WOOD_FISHKA:
        res = "images/fishka_wood_white_gl.png";
        break;
      case SETTINGS_WOOD_FISHKA_ROTATED:
        res = "images/fishka_wood_white_gl_rotated.png";
        break;
      case SETTINGS_FISHKA_CHECKERS:
        res = "images/fishka_white_checkers.png";
        break;
      case SETTINGS_FISHKA_CHECKERS_MONO:
        res = "images/fishka_white_checkers_mono.png";
        break;
      case SETTINGS_FISHKA_PRESSED:
        res = "images/fishka_white_pressed.png";
        break;
      case SETTINGS_FISHKA_PRESSED_MONO:
        res = "images/fishka_white_pressed_mono.png";
        break;
      case SETTINGS_FISHKA_CONCAVE:
        res = "images/fishka_white_concave.png";
        break;
      default:
        break;
    }
    return res;
  }

  /**
   * Black counterpart of getFishkaWhitePath, also driven by the stored style.
   */
  public static String getFishkaBlackPath() {
    String res = null;
    switch (current) {
      case SETTINGS_SHINE_FISHKA:
        res = "images/fishka_black_gl.png";
        break;
      case SETTINGS_MONO_FISHKA:
        res = "images/fishka_mono_black_gl.png";
        break;
      case SETTINGS_WOOD_FISHKA:
        res = "images/fishka_wood_black_gl.png";
        break;
      case SETTINGS_WOOD_FISHKA_ROTATED:
        res = "images/fishka_wood_black_gl_rotated.png";
        break;
      case SETTINGS_FISHKA_CHECKERS:
        res = "images/fishka_black_checkers.png";
        break;
      case SETTINGS_FISHKA_CHECKERS_MONO:
        res = "images/fishka_black_checkers_mono.png";
        break;
      case SETTINGS_FISHKA_PRESSED:
        res = "images/fishka_black_pressed.png";
        break;
      case SETTINGS_FISHKA_PRESSED_MONO:
        res = "images/fishka_black_pressed_mono.png";
        break;
      case SETTINGS_FISHKA_CONCAVE:
        res = "images/fishka_black_concave.png";
        break;
      default:
        break;
    }
    return res;
  }

  /**
   * Bitmap for the stored style, which includes any listener updates made after loadPreference.
   */
  public static Bitmap getWhiteCurrent(Context context) {
    return getFishkaBitmapWhite(context, getCurrent());
  }

  public static Bitmap getBlackCurrent(Context context) {
    return getFishkaBitmapBlack(context, getCurrent());
  }
}
