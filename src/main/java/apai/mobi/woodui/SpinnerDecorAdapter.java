/*
 * Array adapter for spinner drop-downs that decorates each row around one highlighted position.
 * The active row gets a layered background, the row above it gets a different divider, and the
 * last row gets no divider. setActive only stores the position; rows pick it up the next time
 * getDropDownView builds them.
 */
package apai.mobi.woodui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import library.apai.mobi.woodui.R;

public class SpinnerDecorAdapter extends ArrayAdapter<String> {

    /**
     * -1 means no active row; then position == active - 1 never holds for a real position, so
     * every divider is the normal one.
     */
    private int active = -1;

    private int textViewId;


    public SpinnerDecorAdapter(Context context, int resource) {
        super(context, resource);
    }

    public SpinnerDecorAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
        textViewId = textViewResourceId;
    }

    public SpinnerDecorAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        textViewId = textViewResourceId;
    }

    public SpinnerDecorAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        textViewId = textViewResourceId;
    }

    public SpinnerDecorAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    public SpinnerDecorAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and fills in its text before it is decorated.
        View v = super.getDropDownView(position, convertView, parent);
        decorateView(position, v);
        if (v != null)
            if (active == position) {
                v.setBackgroundResource(R.drawable.wui_spinner_item_active_layers);
            } else {
                // Clearing is needed because convertView may be a recycled row that last showed
                // the active background.
                v.setBackgroundDrawable(null);
            }
        return v;

    }

    private void decorateView(int position, View v) {
        View vi = v.findViewById(R.id.wood_ui_spinner_item_divider);
        if (vi != null) {
            // Example with 5 items and active 2: row 4 hides its divider, row 1 gets divider2, and
            // rows 0, 2 and 3 get the normal divider.
            if (position == getCount() - 1) {  //last one
                vi.setVisibility(View.GONE);
            } else {
                vi.setVisibility(View.VISIBLE);
                if (position == active - 1) {
                    vi.setBackgroundResource(R.drawable.wui_spinner_dropdown_item_divider2);
                } else {
                    vi.setBackgroundResource(R.drawable.wui_spinner_dropdown_divider);
                }
            }
        }
    }


    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
