package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import org.zalvario.games.backgammon.R;

/**
 * The static status bar of the online game: a side that has offered to give up shows the give-up
 * mark before its name.
 */
public class WebStaticStatusBar extends StaticStatusBar {

    public WebStaticStatusBar(Context context) {
        super(context);
    }

    public WebStaticStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWhiteSurrender(boolean surrender) {
        setSurrender(R.id.status_bar_white_name, surrender);
    }

    public void setBlackSurrender(boolean surrender) {
        setSurrender(R.id.status_bar_black_name, surrender);
    }

    private void setSurrender(int nameId, boolean surrender) {
        ((TextView) findViewById(nameId)).setCompoundDrawablesWithIntrinsicBounds(
                surrender ? R.drawable.web_surrender_mark : 0, 0, 0, 0);
    }
}
