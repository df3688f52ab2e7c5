/*
 * Feeds a sticky-header list of top players from four sections kept in a fixed order: last day,
 * last week, last month and best rating. Every adapter position is a flat index across the
 * sections, so getItem, getHeaderId and getView each walk the sections, adding up their sizes, to
 * find which section and row a position falls in. addSprinters fills the first three sections and
 * addPlayers fills any one section with ranked users. Both then recompute each section's last flat
 * index and ask the list to redraw. Tapping a row opens the profile screen for the login it shows.
 */
package org.zalvario.games.backgammon.web.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.model.SprinterInfo;
import org.zalvario.games.backgammon.web.ProfileActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class TopPlayersListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
    private static final String TAG = "TopPlayersListAdapter";

    /**
     * Indexes into sections, matching the order in which the constructor adds them; getHeaderId
     * also returns these values as header ids.
     */
    public static final int DAY_SECTION_INDEX = 0;
    public static final int WEEK_SECTION_INDEX = 1;
    public static final int MONTH_SECTION_INDEX = 2;
    public static final int RATING_SECTION_INDEX = 3;

    private static final int SECTION_COUNT = 4;

    /**
     * Holds SECTION_COUNT entries once the constructor has run, so get with any of the index
     * constants is in range.
     */
    private List<Section> sections = new ArrayList<Section>(SECTION_COUNT);

    /**
     * itemColorDivider paints the divider under ordinary rows; headerColorDivider paints the
     * divider under the last row of a section.
     */
    private int itemColorDivider, headerColorDivider;

    private class Section {
        String title;
        /**
         * Flat adapter position of this section's last row: the running row total up to and
         * including this section, minus one. An empty section repeats the previous section's
         * value.
         */
        int lastIndex;
        List<TopListUser> players = new ArrayList<TopListUser>();
    }

    /**
     * Built once per inflated row and stored as the view's tag, so recycled rows reuse the child
     * views already found.
     */
    public class ItemViewHolder {
        TextView positionTextView;
        TextView loginTextView;
        TextView ratingTextView;
        View bottomDivider;
        public ItemViewHolder(final View view) {
            positionTextView = (TextView) view.findViewById(R.id.aa_top_list_position);
            loginTextView = (TextView) view.findViewById(R.id.aa_top_list_username);
            ratingTextView = (TextView) view.findViewById(R.id.aa_top_list_rating);
            bottomDivider = view.findViewById(R.id.aa_top_list_bottom_divider);
            // The handler reads the login text at click time, so a recycled row opens the profile
            // of the user it currently shows, not the one it was first bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String login = loginTextView.getText().toString();
                    Context context = loginTextView.getContext();
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("username argument", login);
                    intent.putExtra("claim argument", false);
                    context.startActivity(intent);
                }
            });
        }
    }

    public class HeaderViewHolder {
        TextView titleTextView;
        public HeaderViewHolder(View view) {
            titleTextView = (TextView) view.findViewById(R.id.aa_top_list_header);
        }
    }

    public TopPlayersListAdapter(Context context) {
        for (int i = 0; i < SECTION_COUNT; i++) {
            sections.add(new Section());
        }
        Resources resources = context.getResources();
        sections.get(DAY_SECTION_INDEX).title = resources.getString(R.string.web_rating_last_day);
        sections.get(WEEK_SECTION_INDEX).title = resources.getString(R.string.web_rating_last_week);
        sections.get(MONTH_SECTION_INDEX).title = resources.getString(R.string.web_rating_last_month);
        sections.get(RATING_SECTION_INDEX).title = resources.getString(R.string.web_rating_best_rating);

        itemColorDivider = resources.getColor(R.color.web_profile_list_item_divider_color);
        headerColorDivider = resources.getColor(R.color.web_profile_last_games_divider_color);
    }

    /**
     * Replaces the day, week and month sections with the given entries, split by period, and
     * leaves the rating section as it is. Entries whose period matches none of the three cases are
     * dropped.
     */
    public void addSprinters(SprinterInfo[] infos) {
        sections.get(DAY_SECTION_INDEX).players.clear();
        sections.get(WEEK_SECTION_INDEX).players.clear();
        sections.get(MONTH_SECTION_INDEX).players.clear();
        for (SprinterInfo sprinterInfo : infos) {
            switch (sprinterInfo.period) {
                case day:
                    sections.get(DAY_SECTION_INDEX).players.add(new TopListUser(sprinterInfo));
                    break;
                case week:
                    sections.get(WEEK_SECTION_INDEX).players.add(new TopListUser(sprinterInfo));
                    break;
                case month:
                    sections.get(MONTH_SECTION_INDEX).players.add(new TopListUser(sprinterInfo));
                    break;
            }
        }
        // calcLastIndexes must run before notifyDataSetChanged, because getView compares positions
        // against lastIndex while redrawing.
        calcLastIndexes();
        notifyDataSetChanged();
    }

    /**
     * Assigns dense ranks in list order before storing. A user whose rating equals the previous
     * user's rating shares that rank; otherwise the rank goes up by one. Ratings 1500, 1500, 1400
     * give positions 1, 1, 2. Ties are only detected between neighbours, so the list should
     * already be ordered by rating.
     */
    public void addPlayers(int sectionId, List<TopListUser> players) {
        int lastRating = 0;
        int position = 0;
        for (int i = 0; i < players.size(); i++) {
            TopListUser user = players.get(i);
            if (lastRating == user.rating) {
                user.position = position;
            } else {
                lastRating = user.rating;
                position++;
                user.position = position;
            }
        }
        // The caller's list is stored by reference, and the positions were written into the
        // caller's own user objects.
        sections.get(sectionId).players = players;
        calcLastIndexes();
        notifyDataSetChanged();
    }

    /**
     * For section sizes 3, 0, 2 and 5 this gives lastIndex values of 2, 2, 4 and 9.
     */
    private void calcLastIndexes() {
        int count = 0;
        for (int i = 0; i< sections.size(); i++) {
            count += sections.get(i).players.size();
            sections.get(i).lastIndex = count - 1;
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_top_list_header_layout, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The header id is the section index, so it selects the section whose title is shown.
        int sectionId = (int) getHeaderId(position);
        Section section = sections.get(sectionId);
        holder.titleTextView.setText(section.title);
        return convertView;
    }

    /**
     * Returns the index of the section whose flat range holds pos. Empty sections have no range,
     * so they get no rows and no header. A pos past the last row gives 0. With sizes 3, 0, 2 and
     * 5, position 4 falls in section 2, whose range is 3 to 4.
     */
    @Override
    public long getHeaderId(int pos) {
        int position = 0;
        for (int i = 0; i< sections.size(); i++) {
            if (pos < position + sections.get(i).players.size()) {
                return i;
            }
            position += sections.get(i).players.size();
        }
        return 0;
    }

    /**
     * No section objects are returned, and every section maps to position 0, so section indexing
     * gives the list no jump targets.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int pos) {
        return (int) getHeaderId(pos);
    }

    /**
     * The total row count across all four sections; headers add no rows of their own.
     */
    @Override
    public int getCount() {
        int count = 0;
        for (int i = 0; i< sections.size(); i++) {
            count += sections.get(i).players.size();
        }
        return count;
    }

    /**
     * Subtracts the sizes of earlier sections to get the index inside the section that holds pos.
     * Returns null when pos is at or past getCount.
     */
    @Override
    public TopListUser getItem(int pos) {
        int position = 0;
        for (int i = 0; i< sections.size(); i++) {
            if (pos < position + sections.get(i).players.size()) {
                return sections.get(i).players.get(pos - position);
            }
            position += sections.get(i).players.size();
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aa_top_list_row_layout, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        TopListUser user = getItem(position);
        holder.loginTextView.setText(user.username);
        int sectionId = (int) getHeaderId(position);
        // Best-rating rows show the rating as it is; rows in the day, week and month sections show
        // it with a leading plus sign.
        if (sectionId == RATING_SECTION_INDEX)
            holder.ratingTextView.setText(String.valueOf(user.rating));
        else
            holder.ratingTextView.setText("+" + user.rating);
        holder.positionTextView.setText(String.valueOf(user.position));
        // The divider color is set on every bind, because a recycled view may still carry the
        // other color. Only the row equal to its section's lastIndex gets the header color.
        if (sections.get(sectionId).lastIndex == position) {
            holder.bottomDivider.setBackgroundColor(headerColorDivider);
        } else {
            holder.bottomDivider.setBackgroundColor(itemColorDivider);
        }

        return convertView;
    }
}
