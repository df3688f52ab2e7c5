/*
 * Shows chat users as single-line TextViews in a list. Each name is colored by the user's banned
 * or animator status. The displayed text is built through MedalResolver from the login, rating and
 * premium flag. The whole list is replaced through setItems.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatUserInfo;

public class ChatUserAdapter extends BaseAdapter {

	private List<ChatUserInfo> mItems = new ArrayList<ChatUserInfo>();

	private Context mContext;
	private Resources mResources;

	public ChatUserAdapter(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// New views get text size, padding and single-line end ellipsis once. Recycled views keep
		// that styling, so only color and text are set on every call.
		if (convertView == null) {
			textView = new TextView(mContext);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mResources.getDimensionPixelSize(R.dimen.global_chat_user_list_text_size));
			textView.setPadding(10, 5, 5, textView.getPaddingBottom());
			textView.setLines(0);
			textView.setSingleLine(true);
			textView.setEllipsize(TextUtils.TruncateAt.END);
		} else {
			textView = (TextView) convertView;
		}
		ChatUserInfo user = mItems.get(position);
		// Banned status takes precedence over animator status; every other user gets the common
		// list color.
		if (user.isBanned()) {
			textView.setTextColor(mResources.getColor(R.color.chat_banned_user_color));
		} else if (user.isAnimator()) {
			textView.setTextColor(0xff239f29);
		} else {
			textView.setTextColor(mResources.getColor(R.color.chat_user_list_common_user_color));
		}
		CharSequence spannedName = MedalResolver.get().constructString(
				user.getLogin(),
				user.getLogin(),
				user.getRating(),
				user.isPremium(),
				mResources);
		textView.setText(spannedName);
		return textView;
	}

	/**
	 * Stores the caller's list itself and does not notify, so the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setItems(List<ChatUserInfo> items) {
		mItems = items;
	}

	public List<ChatUserInfo> getItems() {
		return mItems;
	}

}
