/*
 * Chat background picker built on DrawableListPreference. During construction it loads one square
 * sample drawable per PreferenceUtils.ChatColor, in enum order, and passes them to the chooser,
 * which stores the picked index under the preference key.
 */
package org.zalvario.games.backgammon.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import org.zalvario.games.backgammon.R;

public class ChatBackgroundPreference extends DrawableListPreference {

  public ChatBackgroundPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ChatBackgroundPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ChatBackgroundPreference(Context context) {
    super(context);
  }

  /**
   * Runs from the base constructors, so the list is set before any row view exists; onBindView
   * applies it to the icon later.
   */
  @Override
  protected void init(Context context, AttributeSet attrs) {
    super.init(context, attrs);
    setupDrawables();
  }

  private void setupDrawables() {
    int sampleSize = getContext().getResources().getDimensionPixelSize(R.dimen.setting_chat_background_sample_size);

    Drawable[] drawables = new Drawable[PreferenceUtils.ChatColor.values().length];
    int i = 0;
    for (PreferenceUtils.ChatColor chatColor : PreferenceUtils.ChatColor.values()) {
      int resID = chatColor.resID;
      Drawable drawable = getContext().getResources().getDrawable(resID);
      drawable.setBounds(0, 0, sampleSize, sampleSize);
      drawables[i++] = drawable;
    }
    // Array positions equal enum ordinals because the loop fills them in values() order, so the
    // stored colour's ordinal is the index to mark as current.
    int currentChatColorResID = PreferenceUtils.get().getChatBackgroundColor().ordinal();
    setDrawableList(drawables, currentChatColorResID);
  }
}
