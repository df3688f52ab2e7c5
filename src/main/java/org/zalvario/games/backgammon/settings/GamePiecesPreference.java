/*
 * A settings row that shows the current pair of game pieces, white on the left and black on the
 * right, as compound drawables on a text view. It opens a 3x3 grid dialog for choosing one of nine
 * piece sets. The three-argument constructor, which the two-argument one calls, sizes pieces to a
 * ninth of the shorter screen side, builds the row's drawables from FishkaSettings.getCurrent()
 * and installs the click handler. Tapping a grid cell moves the tick, stores the index through
 * FishkaSettings, rebuilds the row's drawables and passes the index to callChangeListener.
 * checkedFishkaView tracks the cell whose tick is visible, so each tap can hide the previous one.
 */
package org.zalvario.games.backgammon.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apai.mobi.woodui.dialog.WuiUtils;

import org.zalvario.games.backgammon.R;

public class GamePiecesPreference extends Preference {

    public GamePiecesPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // On a 1080x1920 screen this is 1080/9 = 120 px per piece.
        gamePieceSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) / 9;
        buildDrawables();
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSelectFishkasDialog();
                return true;
            }
        });
    }

    /**
     * Builds the row's drawables from the stored selection; onSelect calls it again after saving a
     * new index.
     */
    private void buildDrawables() {
        Bitmap whiteBitmap = FishkaSettings.getFishkaBitmapWhite(getContext(), FishkaSettings.getCurrent());
        Bitmap blackBitmap = FishkaSettings.getFishkaBitmapBlack(getContext(), FishkaSettings.getCurrent());
        mLeftDrawable = new BitmapDrawable(getContext().getResources(), whiteBitmap);
        // setCompoundDrawables draws using each drawable's existing bounds, so they must be set
        // here.
        mLeftDrawable.setBounds(0, 0, gamePieceSize, gamePieceSize);
        mRightDrawable = new BitmapDrawable(getContext().getResources(), blackBitmap);
        mRightDrawable.setBounds(0, 0, gamePieceSize, gamePieceSize);
    }

    /**
     * Builds the same white and black pair as buildDrawables, but for the given index, and puts it
     * on the given text view.
     */
    private void setDrawables(TextView textView, int index) {
        Bitmap whiteBitmap = FishkaSettings.getFishkaBitmapWhite(getContext(), index);
        Bitmap blackBitmap = FishkaSettings.getFishkaBitmapBlack(getContext(), index);
        Drawable whiteDrawable = new BitmapDrawable(getContext().getResources(), whiteBitmap);
        whiteDrawable.setBounds(0, 0, gamePieceSize, gamePieceSize);
        Drawable blackDrawable = new BitmapDrawable(getContext().getResources(), blackBitmap);
        blackDrawable.setBounds(0, 0, gamePieceSize, gamePieceSize);
        textView.setCompoundDrawables(whiteDrawable, null, blackDrawable, null);
    }

    public GamePiecesPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Leaves gamePieceSize at 0, both drawables null and no click handler, because none of the
     * setup in the other constructor runs.
     */
    public GamePiecesPreference(Context context) {
        super(context);
    }

    int gamePieceSize;
    TextView mTextView;
    Drawable mLeftDrawable, mRightDrawable;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Only a LinearLayout row is handled; the text view is found by id or created once with
        // that id, so a rebind reuses it instead of adding another.
        if (view instanceof LinearLayout) {
            mTextView = (TextView) view.findViewById(R.id.settings_drawable_icon);
            if (mTextView == null) {
                mTextView = new TextView(view.getContext());
                mTextView.setId(R.id.settings_drawable_icon);
                ((LinearLayout)view).addView(mTextView);
            }
            mTextView.setCompoundDrawables(mLeftDrawable, null, mRightDrawable, null);
        }
    }

    private void showSelectFishkasDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(initFishkaChooserView2());
        builder.setTitle(getTitle());
        builder.setNegativeButton(R.string.close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        // Decoration runs after show(), once the negative button exists.
        WuiUtils.decorateDialog(dialog);
        WuiUtils.decorateButton(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private View initFishkaChooserView2() {
        GridLayout grid = new GridLayout(getContext());
        grid.setRowCount(3);
        grid.setColumnCount(3);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // With a 1920 px long side, each cell image is 128 px high and (int)(128*1.7) = 217 px
        // wide, leaving room for two square pieces side by side.
        int chooserItemHeight = screenWidth / 15;
        int chooserItemWidth = (int) (chooserItemHeight * 1.7f);

        // The cell background follows the board background: one drawable for the classic board, a
        // wood one for anything else.
        int itemBackgroundId = "ClassicBackground".equals(BackgroundManager.get().getDefaultBackgroundName())
                ? R.drawable.settings_selected_fishka_background
                : R.drawable.settings_selected_fishka_background_wood;
        View[] childs = new View[9];
        for (int i = 0; i < 9; i++) {
            FrameLayout view = new FrameLayout(getContext());
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            view.setPadding(5, 5, 5 , 5);
            // The extra 10 px covers the 5 px padding on each side of the cell.
            params.width = chooserItemWidth + 10;
            params.height = chooserItemHeight + 10;
            view.setLayoutParams(params);
            view.setBackgroundColor(0xFF555555);
            params.setMargins(5, 5, 5, 5);
            grid.addView(view);
            view.setBackgroundResource(itemBackgroundId);
            childs[i] = view;
            final int index = i;
            // Relies on checkedFishkaView already being set, which happens when the grid is first
            // built.
            View.OnClickListener handler = v -> {
                checkedFishkaView.findViewById(R.id.fishla_select_tick).setVisibility(View.INVISIBLE);
                selectView(v);
                onSelect(index);
            };
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(FishkaSettings.getFishkaBitmapWhite(getContext(), i));
            view.addView(imageView);
            // addView without params gives the child default FrameLayout params, so the cast
            // holds; they are edited in place.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
            layoutParams.height = chooserItemHeight;
            layoutParams.width = chooserItemHeight;
            // White piece on the left and black on the right, each a square of the cell height.
            layoutParams.gravity = Gravity.LEFT;

            imageView = new ImageView(getContext());
            imageView.setImageBitmap(FishkaSettings.getFishkaBitmapBlack(getContext(), i));
            view.addView(imageView);
            layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
            layoutParams.height = chooserItemHeight;
            layoutParams.width = chooserItemHeight;
            layoutParams.gravity = Gravity.RIGHT;

            imageView = new ImageView(getContext());
            // Every cell reuses this id, so findViewById on a cell reaches only that cell's own
            // tick.
            imageView.setId(R.id.fishla_select_tick);
            imageView.setImageResource(R.drawable.green_tick);
            imageView.setVisibility(View.INVISIBLE);
            view.addView(imageView);

            view.setOnClickListener(handler);
        }


        int currentFischka = FishkaSettings.getCurrent();
        // A stored index beyond the nine cells falls back to the first set.
        if (currentFischka >= 9) {
            currentFischka = 0;
        }
        selectView(childs[currentFischka]);
        checkedFishkaView = childs[currentFischka];

        return grid;
    }

    View checkedFishkaView;

    /**
     * Shows this cell's tick only; clearing the previous tick is the caller's job.
     */
    private void selectView(View v) {
        v.findViewById(R.id.fishla_select_tick).setVisibility(View.VISIBLE);
        checkedFishkaView = v;
    }

    private void onSelect(int index) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Saved before buildDrawables, which reads the selection back through
        // FishkaSettings.getCurrent().
        FishkaSettings.saveToPreference(preferences, index);
        buildDrawables();
        // Assumes onBindView has already set mTextView.
        mTextView.setCompoundDrawables(mLeftDrawable, null, mRightDrawable, null);
        // Listeners receive the index only after it has been saved.
        callChangeListener(index);
    }

}
