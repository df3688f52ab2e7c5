package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;

/**
 * Tab strip: one title with its icon per tab, the active tab marked. A tap on a tab makes it
 * active and reports its position.
 */
public class TabsLayoutView extends LinearLayout {

    public interface OnTabChangeListener {
        void onTabChanged(int position);
    }

    private final List<TextView> mTabs = new ArrayList<>();
    private OnTabChangeListener mListener;

    public TabsLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTitles(List<String> titles, int[] icons) {
        removeAllViews();
        mTabs.clear();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.web_activity_tabs_title_color));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.web_activity_tab_text_size));
            tab.setCompoundDrawablesWithIntrinsicBounds(icons[i], 0, 0, 0);
            final int position = i;
            tab.setOnClickListener(v -> {
                setActive(position);
                if (mListener != null) {
                    mListener.onTabChanged(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            mTabs.add(tab);
        }
    }

    public void setActive(int position) {
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setSelected(i == position);
            mTabs.get(i).setBackgroundColor(getResources().getColor(i == position ?
                    R.color.web_activity_tabs_border_color : R.color.web_activity_tabs_fill_color));
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        mListener = listener;
    }
}
