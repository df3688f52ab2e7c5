/*
 * Player colour chooser built on DrawableListPreference. During construction it shows the white
 * and black checker of the current FishkaSettings style at indexes 0 and 1, and marks the player
 * colour stored in PreferenceUtils as selected.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class FishkaColorPreference extends DrawableListPreference {

  public FishkaColorPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FishkaColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public FishkaColorPreference(Context context) {
    super(context);
  }

  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    setupPlayerColor();
  }

  private void setupPlayerColor() {
    Drawable[] drawables = new Drawable[2];

    drawables[0] = new BitmapDrawable(getContext().getResources(), FishkaSettings.getWhiteCurrent(getContext()));
    // Bitmaps are read once here, so a later style change is not shown by this instance.
    drawables[1] = new BitmapDrawable(getContext().getResources(), FishkaSettings.getBlackCurrent(getContext()));

    // The stored colour must be 0 or 1, the only indexes in this list.
    setDrawableList(drawables, PreferenceUtils.get().getPlayerColor());
  }
}
