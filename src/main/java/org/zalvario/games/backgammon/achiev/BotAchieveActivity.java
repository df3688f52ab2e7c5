/*
 * Full-screen list of every bot achievement with an obtained/total counter. onCreate builds a
 * BotAchieveManager over a fresh BotStatisticManager and hands its full list to the adapter.
 * onResume refreshes the counter each time the screen returns. The adapter reuses rows through a
 * ViewHolder and styles each row by whether its unlock time is non-zero.
 */
package org.zalvario.games.backgammon.achiev;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

public class BotAchieveActivity extends Activity {
    private BotAchieveManager botAchieveManager;

    private ListView listView;

    private AchieveListAdapter adapter;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bot_achieve);

        listView = (ListView) findViewById(R.id.bot_achieves_list);
        botAchieveManager = new BotAchieveManager(getResources(), new BotStatisticManager());
        // Passing resource 0 is harmless because getView inflates its own layout instead of using
        // the ArrayAdapter default.
        adapter = new AchieveListAdapter(this, 0, botAchieveManager.getAllAchievements());

        listView.setAdapter(adapter);
        titleView = (TextView) findViewById(R.id.bot_achieves_stat);

        final View backButton = findViewById(R.id.start_activity_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(PreferenceUtils.getLocalisedContext(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With 3 of 12 achievements obtained this shows "(3/12)". It is recomputed on every
        // resume.
        titleView.setText("(" + botAchieveManager.getObtainedAchievements().size() + "/" + botAchieveManager.getAllAchievements().size() + ")");
    }

    public static class AchieveListAdapter extends ArrayAdapter<Achievement> {
        private int disabledNameColor, disabledLabelColor, enabledNameColor, enabledLabelColor;

        private SimpleDateFormat dateFormat;

        private static final float HALF = 0.5f;
        final float matGrey[] = {
                (float) 0.3, (float) 0.59, (float) 0.11, 0, 0,
                (float) 0.3, (float) 0.59, (float) 0.11, 0, 0,
                (float) 0.3, (float) 0.59, (float) 0.11, 0, 0,
                0, 0, 0, 1, 0
        };

        ColorMatrixColorFilter greyFilter = new ColorMatrixColorFilter(matGrey);

        AchieveListAdapter(Context context, int resource, List<Achievement> objects) {
            super(context, resource, objects);
            // Formats unlock times as day/month and 24-hour time, using the default locale.
            dateFormat = new SimpleDateFormat("dd/MM HH:mm");

            Resources resources = context.getResources();
            enabledNameColor = resources.getColor(R.color.achieve_name_enable_color);
            disabledNameColor = resources.getColor(R.color.achieve_name_disable_color);
            enabledLabelColor = resources.getColor(R.color.achieve_label_enable_color);
            disabledLabelColor = resources.getColor(R.color.achieve_label_disable_color);
        }

        private static class ViewHolder {
            TextView name;
            TextView label;
            TextView date;
            ImageView icon;
            View layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is offered. Its child views are
            // cached in the tag so later binds skip the lookups.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.achieve_item_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.layout = convertView.findViewById(R.id.achieve_layout);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.achieve_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.achieve_name);
                viewHolder.label = (TextView) convertView.findViewById(R.id.achieve_label);
                viewHolder.date = (TextView) convertView.findViewById(R.id.achieve_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Achievement achievement = getItem(position);
            viewHolder.name.setText(achievement.getNameId());
            viewHolder.label.setText(achievement.getLabelId());

            viewHolder.icon.setImageDrawable(getContext().getResources().getDrawable(achievement.getIconId()));

            // An unlock time of 0 marks an unobtained achievement. Disabling the icon and layout
            // lets their state-dependent drawables show the locked look.
            boolean isEnable = achievement.getDate() != 0;
            viewHolder.icon.setEnabled(isEnable);
            viewHolder.layout.setEnabled(isEnable);

            // The colour filter is cleared because a recycled row may still carry the filter from
            // an unobtained item.
            if (achievement.getDate() != 0) {
                viewHolder.date.setText(dateFormat.format(new Date(achievement.getDate())));
                viewHolder.name.setTextColor(enabledNameColor);
                viewHolder.label.setTextColor(enabledLabelColor);
                viewHolder.date.setTextColor(enabledLabelColor);
                viewHolder.icon.setColorFilter(null);
            } else {
                // The date is blanked so a recycled row does not keep a previous item's date. The
                // icon gets a fixed colour filter that the obtained branch removes.
                viewHolder.date.setText("");
                viewHolder.name.setTextColor(disabledNameColor);
                viewHolder.label.setTextColor(disabledLabelColor);
                viewHolder.icon.setColorFilter(0x33eeeeee);
            }

            return convertView;
        }
    }
}
