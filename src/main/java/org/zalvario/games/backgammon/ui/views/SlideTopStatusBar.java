/*
 * Status bar strip that inflates its layout into itself and keeps the two player names passed to
 * setNames, with the local player at index 0 and the opponent at index 1.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import org.zalvario.games.backgammon.R;

public class SlideTopStatusBar extends LinearLayout implements StatusBar {

    String[] names = new String[2];
    int[] scores = new int[2];

    public SlideTopStatusBar(Context context) {
        super(context);
        init(context);
    }

    public SlideTopStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideTopStatusBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views as children of the bar.
        inflate(context, R.layout.slide_status_bar_layout, this);
    }

    @Override
    public void setNames(String your, String opponent) {
        names[0] = your;
        names[1] = opponent;
    }

    @Override
    public void setName(int playerNumber, String name) {

    }

    @Override
    public void setScore(int playerNumber, int score) {

    }

    @Override
    public void setActive(int currentPlayer) {

    }

}
