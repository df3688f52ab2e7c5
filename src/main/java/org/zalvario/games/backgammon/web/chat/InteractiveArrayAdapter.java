/*
 * Shows the rows of the ignore list as a label plus a checkbox, and writes each checkbox change
 * straight back into the row object's selected flag. getView reuses row views through a ViewHolder
 * kept in the view's tag. The checkbox's own tag points at the row the view shows now. Because of
 * this, the single listener made for each view always updates whichever row that view currently
 * holds.
 */
package org.zalvario.games.backgammon.web.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import org.zalvario.games.backgammon.R;

public class InteractiveArrayAdapter extends ArrayAdapter<IgnoreListDialog.IgnorRow> {

    /**
     * Rows are read from this list by position, and checkbox changes change its elements in place.
     */
    private final List<IgnoreListDialog.IgnorRow> list;
    private final Activity context;

    public InteractiveArrayAdapter(Activity context, List<IgnoreListDialog.IgnorRow> list) {
        super(context, R.layout.row_check_layout, list);
        this.context = context;
        this.list = list;
    }

    static class ViewHolder {
        protected TextView text;
        protected CheckBox checkbox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A new view gets its holder and listener once. A recycled view keeps both, and only its
        // checkbox tag is moved to the new row.
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.row_check_layout, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.ignor_row_label);
            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.ignor_row_check);
            viewHolder.checkbox
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            IgnoreListDialog.IgnorRow element = (IgnoreListDialog.IgnorRow) viewHolder.checkbox
                                    .getTag();
                            element.selected = buttonView.isChecked();

                        }
                    });
            view.setTag(viewHolder);
            // The tag must point at the current row before setChecked below. setChecked can fire
            // the listener, which writes into whatever row the tag names.
            viewHolder.checkbox.setTag(list.get(position));
        } else {
            view = convertView;
            ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.text.setText(list.get(position).name);
        holder.checkbox.setChecked(list.get(position).selected);
        return view;
    }

}
