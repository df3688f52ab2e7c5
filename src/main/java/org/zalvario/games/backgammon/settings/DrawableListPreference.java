/*
 * Settings row that shows the chosen drawable as a square icon and, on click, opens a dialog
 * listing every drawable in one horizontal line with a tick on the chosen one. Subclasses override
 * init, which every constructor calls, and supply the list through setDrawableList. Tapping an
 * item moves the tick, writes the item's index as an int under the preference key and updates the
 * row icon. The dialog stays open until Close. mDrawableView, mCurrent and mCurrentDrawable are
 * shared between the row binding and the dialog.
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

import androidx.core.view.ViewCompat;

import apai.mobi.woodui.dialog.WuiUtils;
import apai.mobi.woodui.drawable.RoundedTiledDrawable;

import org.zalvario.games.backgammon.R;

public class DrawableListPreference extends Preference {

  private static final String TAG = DrawablePreference.class.getSimpleName();

  public DrawableListPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  public DrawableListPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public DrawableListPreference(Context context) {
    super(context);
    init(context, null);
  }

  private Drawable[] mDrawables;
  private ImageView mDrawableView;
  private int mCurrent;
  private Drawable mCurrentDrawable;

  private ImageView mSelectedView;
  int iconSize;

  /**
   * Overridable hook run by every constructor; an override must call super so the icon size and
   * click handler are set.
   */
  protected void init(Context context, AttributeSet attrs) {
    // Side in pixels of the row icon and of each dialog item: a seventh of the shorter screen
    // side, so 1080x1920 gives 1080/7 = 154.
    iconSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels)/7;
    setOnPreferenceClickListener(preference -> {
      showChooserDialog();
      return true;
    });
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // The icon is only added to LinearLayout rows, and a rebound row that already holds a view
    // with the icon id reuses it instead of getting a second one.
    if (view instanceof LinearLayout) {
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
    // Applies a list that was set before the row view existed, such as one set during
    // construction.
    if (mCurrentDrawable != null) {
      updateCurrentDrawable();
    }
  }

  /**
   * current must be a valid index into array or the lookup throws. The icon is updated now only if
   * a row is already bound; otherwise onBindView does it.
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
    ViewCompat.setBackground(mDrawableView, mCurrentDrawable);
  }

  private void showChooserDialog() {
    AlertDialog.Builder b = new AlertDialog.Builder(getContext());
    b.setView(getChooserDialogBody());
    b.setTitle(getTitle());
    b.setPositiveButton(R.string.close, null);

    AlertDialog dialog = b.create();
    if (dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(null);
    }
    dialog.show();
    // The positive button only exists once the dialog is shown, so it is decorated after show.
    WuiUtils.decorateButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    View decorView = dialog.getWindow().getDecorView();
    decorView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    decorView.setBackgroundDrawable(new RoundedTiledDrawable(getContext().getResources()));
    // Platform dialog parts are found by name in the android package; the null checks skip them on
    // layouts that lack them.
    View topPanel = decorView.findViewById(getContext().getResources()
            .getIdentifier("topPanel", "id", "android"));
    if (topPanel != null) {
      topPanel.setBackgroundResource(2131232125);
    }
    ViewGroup titlePanel = decorView.findViewById(getContext().getResources()
            .getIdentifier("title_template", "id", "android"));
    if (titlePanel != null) {
      // Keeps the existing horizontal padding and sets 10 px above and below the title.
      titlePanel.setPadding(titlePanel.getPaddingLeft(), 10, titlePanel.getPaddingRight(), 10);
    }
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
    // One LayoutParams instance is shared by all items, so each is an iconSize square with the
    // same margins.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
    params.setMargins(margin, margin, margin, margin);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    for (int i = 0; i < mDrawables.length; i++) {
      final int position = i;
      final ImageView v = new ImageView(getContext());
      v.setLayoutParams(params);
      v.setPadding(padding_, padding_, padding_, padding_);
      final Drawable drawable = mDrawables[i];
      ViewCompat.setBackground(v, drawable);

      lay.addView(v);
      // The item at mCurrent starts ticked and is remembered so that the first tap can clear its
      // tick.
      if (i == mCurrent) {
        mSelectedView = v;
        v.setImageResource(R.drawable.green_tick);
      }
      // position and drawable are captured per item. apply writes the index without waiting, and
      // mCurrent is updated too so a reopened dialog ticks this item.
      v.setOnClickListener(view -> {
        if (mSelectedView != null) {
          mSelectedView.setImageDrawable(null);
        }
        mSelectedView = (ImageView) view;
        mSelectedView.setImageResource(R.drawable.green_tick);
        getSharedPreferences().edit().putInt(getKey(), position).apply();
        ViewCompat.setBackground(mDrawableView, drawable);
        mCurrentDrawable = drawable;
        mCurrent = position;
      });
    }
    return lay;
  }

}
