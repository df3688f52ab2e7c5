/*
 * Settings row with a square icon for the chosen drawable, and a click that opens a chooser dialog
 * showing all drawables in one horizontal line with a tick on the chosen one. Callers supply the
 * list and starting index through setDrawableList; init is private, so subclasses cannot hook
 * construction. A tap moves the tick, saves the index as an int under the preference key with a
 * synchronous commit, and updates the row icon through Utils.setBackgroundSDKIndepented. The
 * dialog keeps the default platform look and stays open until Close.
 */
package org.zalvario.games.backgammon.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.utils.Utils;

public class DrawablePreference extends Preference {

  private static final String TAG = DrawablePreference.class.getSimpleName();

  public DrawablePreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public DrawablePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public DrawablePreference(Context context) {
    super(context);
    init(context, null);
  }

  private Drawable[] mDrawables;
  private ImageView mDrawableView;
  private int mCurrent;
  private Drawable mCurrentDrawable;

  private ImageView mSelectedView;
  int iconSize;

  private void init(Context context, AttributeSet attrs) {
    int width = context.getResources().getDisplayMetrics().widthPixels;
    int height = context.getResources().getDisplayMetrics().heightPixels;
    // Icon side is a tenth of the shorter screen side, so 1080x1920 gives min(108, 192) = 108 px.
    iconSize = Math.min(width/10, height/10);
    setOnPreferenceClickListener(preference -> {
      showChooserDialog();
      return true;
    });
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    if (view instanceof LinearLayout) {
      // A LinearLayout row gets one icon view, reused when the row is bound again.
      mDrawableView = view.findViewById(R.id.settings_drawable_icon);
      if (mDrawableView == null) {
        mDrawableView = new ImageView(view.getContext());
        mDrawableView.setId(R.id.settings_drawable_icon);
        mDrawableView.setAdjustViewBounds(false);
        ((LinearLayout) view).addView(mDrawableView);

        // addView without params gives the child default layout params, so getLayoutParams is
        // non-null here.
        ViewGroup.LayoutParams params = mDrawableView.getLayoutParams();
        params.width = iconSize;
        params.height = iconSize;
        mDrawableView.setLayoutParams(params);
      }
    }
    // Applies a list that was set before any row view was bound.
    if (mCurrentDrawable != null) {
      updateCurrentDrawable();
    }
  }

  /**
   * current must be a valid index into array or the lookup throws; without a bound row, the icon
   * waits for onBindView.
   */
  public void setDrawableList(Drawable[] array, int current) {
    mDrawables = array;
    mCurrentDrawable = array[current];
    mCurrent = current;
    if (mDrawableView != null) {
      updateCurrentDrawable();
    }
  }

  private void updateCurrentDrawable() {
    Utils.setBackgroundSDKIndepented(mDrawableView, mCurrentDrawable);
  }

  /**
   * The positive button has a null listener, so it only dismisses the dialog; tapping an item does
   * not close it.
   */
  private void showChooserDialog() {
    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
    b.setView(getChooserDialogBody());
    b.setTitle(getTitle());
    b.setPositiveButton(R.string.close, null);

    AlertDialog dialog = b.create();
    dialog.show();
  }

  private View getChooserDialogBody() {
    LinearLayout lay = new LinearLayout(getContext());
    lay.setOrientation(LinearLayout.HORIZONTAL);
    lay.setGravity(Gravity.CENTER_HORIZONTAL);
    Resources res = getContext().getResources();

    int padding = (int) res.getDimension(R.dimen.settings_chooser_dialog_padding);
    lay.setPadding(padding, padding, padding, padding);
    int margin = (int) res.getDimension(R.dimen.settings_chooser_dialog_item_margin);
    int padding_ = (int) res.getDimension(R.dimen.settings_chooser_dialog_item_margin);
    // All items share one LayoutParams, so each is an iconSize square with equal margins.
    final android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(iconSize, iconSize);
    params.setMargins(margin, margin, margin, margin);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    for (int i = 0; i < mDrawables.length; i++) {
      final int position = i;
      final ImageView v = new ImageView(getContext());
      v.setLayoutParams(params);
      v.setPadding(padding_, padding_, padding_, padding_);
      final Drawable drawable = mDrawables[i];
      Utils.setBackgroundSDKIndepented(v, drawable);

      lay.addView(v);
      // The starting tick goes on the stored index, and the view is remembered so the next tap can
      // clear it.
      if (i == mCurrent) {
        mSelectedView = v;
        v.setImageResource(R.drawable.green_tick);
      }
      v.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          if (mSelectedView != null) {
            mSelectedView.setImageDrawable(null);
          }
          mSelectedView = (ImageView) view;
          mSelectedView.setImageResource(R.drawable.green_tick);
          // commit writes synchronously before the row icon and mCurrent are updated, so a
          // reopened dialog ticks this item.
          getSharedPreferences().edit().putInt(getKey(), position).commit();
          Utils.setBackgroundSDKIndepented(mDrawableView, drawable);
          mCurrentDrawable = drawable;
          mCurrent = position;
        }
      });
    }
    return lay;
  }

}
