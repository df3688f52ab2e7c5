/*
 * Sets this settings row's title from a string resource with BackgammonApplication.VERSION filled
 * in. Every constructor calls init, so the title is set whichever way the row is created.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import org.zalvario.games.backgammon.BackgammonApplication;
import org.zalvario.games.backgammon.R;

public class AppVersionPreference extends Preference {
  
  public AppVersionPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public AppVersionPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public AppVersionPreference(Context context) {
    super(context);
    init();
  }
  
  private void init() {
    setTitle(getContext().getString(R.string.settings_version,
        BackgammonApplication.VERSION));
  }

}
