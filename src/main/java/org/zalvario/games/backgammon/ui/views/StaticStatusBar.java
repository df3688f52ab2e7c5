package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.BackgroundManager;

/**
 * The status bar above the board: both names with their pip counts, white on the left and black
 * on the right; the side to move is highlighted. The background follows the board's.
 */
public class StaticStatusBar extends LinearLayout implements StatusBar {

    private View[] layouts;
    private TextView[] names;
    private TextView[] scores;

    public StaticStatusBar(Context context) {
        super(context);
        init(context);
    }

    public StaticStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        inflate(context, R.layout.static_status_bar_layout, this);
        int background = BackgroundManager.get().getDefaultBackgroundRes();
        setBackgroundResource(background);
        layouts = new View[]{findViewById(R.id.status_bar_white_layout), findViewById(R.id.status_bar_black_layout)};
        names = new TextView[]{findViewById(R.id.status_bar_white_name), findViewById(R.id.status_bar_black_name)};
        scores = new TextView[]{findViewById(R.id.status_bar_white_score), findViewById(R.id.status_bar_black_score)};
        int textColor = getResources().getColor(background == R.drawable.status_bar_light_background
                ? R.color.status_bar_light_color : R.color.status_bar_dark_color);
        for (int i = 0; i < 2; i++) {
            names[i].setTextColor(textColor);
            scores[i].setTextColor(textColor);
        }
    }

    @Override
    public void setNames(String your, String opponent) {
        setName(0, your);
        setName(1, opponent);
    }

    @Override
    public void setName(int playerNumber, String name) {
        names[playerNumber].setText(name);
    }

    @Override
    public void setScore(int color, int pips) {
        scores[color].setText(String.valueOf(pips));
    }

    /**
     * The controller may call this from the render thread, so the views change on the UI thread.
     */
    @Override
    public void setActive(int color) {
        post(() -> {
            layouts[color].setBackgroundResource(R.drawable.status_bar_selected_shape);
            layouts[1 - color].setBackground(null);
        });
    }
}
