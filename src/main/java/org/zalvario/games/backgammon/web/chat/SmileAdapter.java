/*
 * Feeds the smiley picker grid with one image cell for each key from Smile.getSmiles, in that
 * list's order. getItem returns the key itself, so click handlers can pass it on.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;

public class SmileAdapter extends BaseAdapter {

    private Context mContext;

    private List<String> mKeys = new ArrayList<String>();

    public SmileAdapter(Context c) {
        mContext = c;
        // Copied once here, so later changes to Smile's list do not reach this adapter.
        mKeys.addAll(Smile.getSmiles());
    }

    @Override
    public int getCount() {
        return mKeys.size();
    }

    @Override
    public Object getItem(int position) {
        return mKeys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so positions, not ids, identify cells.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView smile;
        // Cell side in pixels, from a dimension resource. It is applied only to newly made cells;
        // recycled cells keep their earlier size.
        int s = (int)mContext.getResources().getDimension(R.dimen.smile_size);
        if (convertView == null) {
            smile = new ImageView(mContext);
            smile.setLayoutParams(new AbsListView.LayoutParams(s,s));
            smile.setAdjustViewBounds(true);
        } else {
            smile = (ImageView) convertView;
        }
        smile.setImageResource(Smile.getSmileID(mKeys.get(position)));
        return smile;
    }

}
