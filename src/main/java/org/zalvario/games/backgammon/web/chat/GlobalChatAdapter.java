/*
 * Backs the global chat list, holding messages newest first and drawing each through a ViewHolder
 * of time, author and text views. Those views are styled from the current shadow, typeface, font
 * size and background settings, and colors come from a ChatColorResolver keyed by the id given to
 * setBackgroundId. The constructor opens IgnoreList, copies its lowercase names into mIgnoredList
 * and registers a listener. Messages from ignored authors are therefore dropped on arrival and
 * purged when a user is ignored later. onDestroy must be called to take that listener out of the
 * static set.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

public class GlobalChatAdapter extends BaseAdapter {
    private static final String TAG = "GlobalChatAdapter";

    /**
     * DateFormat pattern: hh is the 12-hour hour with no AM/PM marker, so 14:05:09 shows as
     * 02:05:09.
     */
    public static final String TIME_FORMAT = "hh:mm:ss";

    private int							mBackgroundId;

    static public class ViewHolder {
        TextView time;
        TextView author;
        TextView text;
    }

    /**
     * Keeps mIgnoredList in step with IgnoreList. On an addition it calls addToIgnore, whose own
     * IgnoreList.addToIgnor call then finds the nick already stored and fires no second event.
     */
    private IgnoreList.IgnoreListener		mIgnoreListener = new IgnoreList.IgnoreListener() {

		@Override
		public void onUserAdded(String user) {
			addToIgnore(user);
		}

		@Override
		public void onUserRemoved(String user) {
			mIgnoredList.remove(user.toLowerCase());
		}
    	
    };
    
    private boolean							mShowTime;

    private boolean							mIsShadow;

    private Typeface						mTypeface;

    private int								mFontSize;

    private int 							mMessageColor;

    /**
     * Ignored nicks, all lowercased, so every comparison lowercases the author first.
     */
    private Set<String>						mIgnoredList;

    private ArrayList<ChatMessage> 			messages = new ArrayList<ChatMessage>();
    Context mContext;

    /**
     * Once the list exceeds the maximum, addNewItems trims it below the maximum minus this buffer,
     * so trimming happens in batches rather than on every insert.
     */
    public static final int 				CHAT_MESSAGE_MAX_COUNT = 300;
    public static final int 				CHAT_MESSAGE_BUFFER = 20;
    private ChatColorResolver 				mColorResolver;

    public GlobalChatAdapter(Context context) {
        mContext = context;
        mIsShadow = true;
        mTypeface = Typeface.DEFAULT;
        mFontSize = (int) context.getResources().getDimension(R.dimen.settings_chat_font_size_default);
        mMessageColor = Color.BLACK;
        mShowTime = true;
        
        IgnoreList.init(mContext);
        mIgnoredList = IgnoreList.getIgnoreList(context);
        IgnoreList.addListener(mIgnoreListener);
        mColorResolver = new ChatColorResolver(mContext.getResources());
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.web_chat_message_layout, null);

            ViewHolder holder = new ViewHolder();

            holder.time = (TextView) convertView.findViewById(R.id.msgTime);
            holder.author = (TextView) convertView.findViewById(R.id.msgAuth);
            holder.text = (TextView) convertView.findViewById(R.id.msgText);

            convertView.setTag(holder);
        }
        ChatMessage ml = messages.get(position);
        ViewHolder tag = (ViewHolder) convertView.getTag();
        // Row styling runs before the time color is set below, since configureTextView is passed 0
        // for the time view and leaves its color untouched.
        int color = mColorResolver.getMessageColor(ml, mBackgroundId);
        configureMessageRow(tag, color);
        tag.text.setText(ml.getSpanned());
        tag.time.setText(getFormatDate(ml.getTimestamp()));
        if (mBackgroundId == PreferenceUtils.ChatColor.BLACK.resID) {
        	tag.time.setTextColor(mContext.getResources().getColor(R.color.chat_message_color_white));
        } else {
        	tag.time.setTextColor(mContext.getResources().getColor(R.color.chat_message_global_black_color));
        }
        return convertView;
    }

    private void configureMessageRow(ViewHolder holder, int color) {
    	if (mShowTime) {
    		holder.time.setVisibility(View.VISIBLE);
    		configureTextView(holder.time, 0);
    	} else {
    		holder.time.setVisibility(View.GONE);
    	}
    	holder.author.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        configureTextView(holder.author, color);
        configureTextView(holder.text, color);
        holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
    }
    
    public void configureTextView(TextView textView, int color) {
        textView.setTypeface(mTypeface);
        if (mIsShadow) {
        	textView.setShadowLayer(2, 2, 2, Color.BLACK);
        } else {
        	textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }
        // Zero means keep the view's current color.
        if (color != 0) {
        	textView.setTextColor(color);
        }
    }
    
    CharSequence getFormatDate(long timestamp) {
        return DateFormat.format(TIME_FORMAT, new Date(timestamp));
    }

    public void setMessagesConfiguration(boolean isShadow, Typeface typeface, int fontSize, int color) {
        mIsShadow = isShadow;
        mTypeface = typeface;
        mFontSize = fontSize;
        mMessageColor = color;
        notifyDataSetChanged();
    }

    public boolean isShowTime() {
        return mShowTime;
    }

    public void setShowTime(boolean showTime) {
        this.mShowTime = showTime;
    }

    public void onDestroy() {
    	IgnoreList.removeListener(mIgnoreListener);
    }

    public ChatMessage getItemAtIndex(int position){
    	return messages.get(position);
    }
    
    /**
     * Trimming runs before the insert and drops from the end, where the oldest messages are: 301
     * stored messages shrink to 279, so the list can exceed the maximum after new items arrive.
     * Ignored authors are removed from the caller's own list, walking backward so removals do not
     * shift unvisited indices. The rest go to the front in their given order.
     */
    public void addNewItems(List<ChatMessage> newMessages) {
    	if (messages.size() > CHAT_MESSAGE_MAX_COUNT) {
    		while (messages.size() >= (CHAT_MESSAGE_MAX_COUNT - CHAT_MESSAGE_BUFFER)) {
    			messages.remove(messages.size() - 1);
    		}
    	}
    	for (int i = newMessages.size() - 1; i >= 0; --i) {
    		ChatMessage message = newMessages.get(i);
    		if (mIgnoredList.contains(message.getAuthor().toLowerCase())) {
    			newMessages.remove(i);
    		}
    	}
    	if (newMessages.size() > 0) {
    		messages.addAll(0, newMessages);
    		notifyDataSetChanged();
    	}
    }

	/**
	 * Stores the nick, adds its lowercase form to the local set, then removes every message by any
	 * ignored author, notifying only if something was removed. When the nick is new, the
	 * IgnoreList call fires mIgnoreListener, which reenters this method once before the outer loop
	 * runs.
	 */
	public void addToIgnore(String user) {
		IgnoreList.addToIgnor(mContext, user);
		mIgnoredList.add(user.toLowerCase());
		boolean ignoredUserHere = false;
		for (int i = messages.size() - 1; i >= 0; --i) {
			if (mIgnoredList.contains(messages.get(i).getAuthor().toLowerCase())) {
				ignoredUserHere = true;
				messages.remove(i);
			}
		}
		if (ignoredUserHere) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes effect on the next getView; no redraw is requested here.
	 */
	public void setBackgroundId(int backgroundId) {
		mBackgroundId = backgroundId;
	}

	public ArrayList<ChatMessage> getMessages() {
		return messages;
	}
}
