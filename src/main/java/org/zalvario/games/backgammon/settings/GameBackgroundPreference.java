/*
 * A settings row that opens a dialog of background thumbnails and saves the one the user picks.
 * Clicking the row builds an AlertDialog around an inflated LinearLayout. The thumbnails are added
 * only in a one-shot global-layout listener, because their size depends on the measured width of
 * that layout. Each thumbnail carries its background name as its tag, and mSelectedBackground,
 * shared by the click and save listeners, tracks the ticked one. Saving stores the name in default
 * shared preferences and notifies BackgroundManager, unless it equals the current default name.
 */
package org.zalvario.games.backgammon.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apai.mobi.woodui.dialog.WuiUtils;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.utils.Utils;

public class GameBackgroundPreference extends Preference {
    public GameBackgroundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GameBackgroundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameBackgroundPreference(Context context) {
        super(context);
        init();
    }

    /**
     * All three constructors route here so the row always opens the chooser when clicked.
     */
    private void init() {
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showBackgroundChooser();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    private void showBackgroundChooser() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(R.string.settings_background_title);
        dialogBuilder.setPositiveButton(R.string.save, onBackgroundSaved);
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.setView(initBackgroundChooserView());
        AlertDialog dialog = dialogBuilder.create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(null);
        }
        dialog.show();
        // Decorated only after show(), since the dialog's buttons are created when it is first
        // shown.
        WuiUtils.decorateButton(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        WuiUtils.decorateButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        WuiUtils.decorateDialog(dialog);
    }

    private View initBackgroundChooserView() {
        LinearLayout root = (LinearLayout)View.inflate(getContext(), R.layout.background_chooser_dialog, null);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Two levels up from the inflated root; its background is cleared along with the
                // window's.
                ViewParent parent = root.getParent().getParent();
                if (parent instanceof View) {
                    ((View) parent).setBackgroundDrawable(null);
                }

                // Removed first because adding the thumbnails triggers another layout pass, which
                // would otherwise add them again.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                LinearLayout.LayoutParams params;
                DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
                // Long side as width and short side as height, so thumbnails keep a landscape
                // aspect whatever the orientation.
                int screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int screenHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int imageWidth, imageHeight;
                if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
                    // With a 1000 px root on a 1920x1080 landscape screen, width is 1000/2-40 =
                    // 460 and height 460*1080/1920 = 258 after integer division.
                    imageWidth = root.getWidth() / 2 - 40;
                    imageHeight = imageWidth * screenHeight / screenWidth;
                    params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                } else {
                    // In portrait the same 1000 px root gives width 980 and height 980*1080/1920 =
                    // 551.
                    imageWidth = root.getWidth() - 20;
                    imageHeight = imageWidth * screenHeight / screenWidth;
                    params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
                }
                // One params object is shared by every thumbnail, so all get the same size and 10
                // px margins.
                params.setMargins(10, 10, 10, 10);
                params.gravity = Gravity.CENTER_HORIZONTAL;

                for (String backgroundName : BackgroundManager.BACKGROUND_NAMES) {
                    ImageView imageView = new ImageView(root.getContext());
                    imageView.setLayoutParams(params);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    root.addView(imageView);
                    // Each drawable is requested at the computed thumbnail size.
                    Drawable drawable = BackgroundManager.get().getBackgroundForChooser(backgroundName, imageWidth, imageHeight);
                    Utils.setBackgroundSDKIndepented(imageView, drawable);
                    // The background currently in use starts ticked and becomes the initial
                    // selection.
                    if (backgroundName.equals(BackgroundManager.get().getDefaultBackgroundName())) {
                        mSelectedBackground = imageView;
                        imageView.setImageResource(R.drawable.green_tick);
                    }
                    // The tag is what the save listener later writes to preferences.
                    imageView.setTag(backgroundName);
                    imageView.setOnClickListener(onBackgroundClicked);
                }
            }
        });

        return root;
    }

    private ImageView mSelectedBackground;

    private View.OnClickListener onBackgroundClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes the tick from the previous choice so only one thumbnail shows it.
            if (mSelectedBackground != null) {
                mSelectedBackground.setImageDrawable(null);
            }
            mSelectedBackground = (ImageView) v;
            mSelectedBackground.setImageResource(R.drawable.green_tick);
        }
    };

    private DialogInterface.OnClickListener onBackgroundSaved = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Nothing was ever selected, so there is nothing to save.
            if (mSelectedBackground == null) {
                return;
            }
            // Picking the background already in use skips both the write and the change
            // notification.
            if (BackgroundManager.get().getDefaultBackgroundName().equals(mSelectedBackground.getTag())) {
                return;
            }
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            String backgroundName = (String)mSelectedBackground.getTag();
            sharedPreferences.edit().putString(getContext().getString(R.string.settings_background_key), backgroundName).apply();
            // Notified only after the new name has been stored.
            BackgroundManager.get().onBackgroundChange(backgroundName);
        }
    };
}
