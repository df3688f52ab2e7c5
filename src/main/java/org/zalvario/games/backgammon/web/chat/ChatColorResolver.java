/*
 * Picks text colors for chat rows from the current chat background drawable id. A message's own
 * color string wins when it parses. Otherwise the background picks one of four static tables, and
 * the message's row type picks a color resource from that table. That resource is resolved through
 * the Resources given to the constructor. getColorByBackground gives one color per background,
 * whatever the message.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.model.chat.ChatMessage;

public class ChatColorResolver {

	/**
	 * Turns color resource ids into ARGB ints; set once by the constructor and used by both lookup
	 * methods.
	 */
	private Resources mResources;

	/**
	 * Color resource ids for rows on the hs background, one per row type. It is also the fallback
	 * table for unlisted backgrounds in getMessageColor. All four tables are filled for the same
	 * five row types in static initializers when the class loads.
	 */
	private static Map<ChatMessage.RowType, Integer> mapHsColor = new HashMap<ChatMessage.RowType, Integer>();
	static {
		mapHsColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_hs_color);
		mapHsColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_hs_color);
		mapHsColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_hs_color);
		mapHsColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_hs_color);
		mapHsColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_hs_color);
	}

	private static Map<ChatMessage.RowType, Integer> mapVitColor = new HashMap<ChatMessage.RowType, Integer>();
	static {
		mapVitColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_vit_color);
		mapVitColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_vit_color);
		mapVitColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_vit_color);
		mapVitColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_vit_color);
		mapVitColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_vit_color);
	}

	private static Map<ChatMessage.RowType, Integer> mapWhiteColor = new HashMap<ChatMessage.RowType, Integer>();
	static {
		mapWhiteColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_white_color);
		mapWhiteColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_white_color);
		mapWhiteColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_white_color);
		mapWhiteColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_white_color);
		mapWhiteColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_white_color);
	}

	private static Map<ChatMessage.RowType, Integer> mapBlackColor = new HashMap<ChatMessage.RowType, Integer>();
	static {
		mapBlackColor.put(ChatMessage.RowType.PRIVATE, R.color.chat_message_private_black_color);
		mapBlackColor.put(ChatMessage.RowType.GLOBAL, R.color.chat_message_global_black_color);
		mapBlackColor.put(ChatMessage.RowType.ADMIN, R.color.chat_message_admin_black_color);
		mapBlackColor.put(ChatMessage.RowType.GLOBAL_PRIVATE, R.color.chat_message_global_private_black_color);
		mapBlackColor.put(ChatMessage.RowType.SYSTEM, R.color.chat_message_system_black_color);
	}

	public ChatColorResolver(Resources resources) {
		mResources = resources;
	}

	/**
	 * Maps a background drawable id to one text color: the white background gets black text and
	 * the black background gets white text. Any id not listed falls back to the black text color.
	 */
	public int getColorByBackground(int backgroundId) {
		switch (backgroundId) {
			case R.drawable.chat_background_hs :
				return mResources.getColor(R.color.chat_message_color_hs);
			case R.drawable.chat_background_vit :
				return mResources.getColor(R.color.chat_message_color_vital);
			case R.drawable.chat_background_white :
				return mResources.getColor(R.color.chat_message_color_black);
			case R.drawable.chat_background_black :
				return mResources.getColor(R.color.chat_message_color_white);
			default :
				return mResources.getColor(R.color.chat_message_color_black);
		}
	}

	public int getMessageColor(ChatMessage message, int backgroundId) {
		// A non-empty color string on the message is tried first. Color.parseColor accepts forms
		// such as "#FF0000", giving 0xFFFF0000, which is returned at once.
		if (!TextUtils.isEmpty(message.getMessageColor())) {
			int color;
			try {
				color = Color.parseColor(message.getMessageColor());
			} catch (IllegalArgumentException e) {
				// reset invalid color
				message.setMessageColor("");
				// Clearing the string makes later calls skip the parse, since TextUtils.isEmpty
				// then holds; -1 here sends control on to the table lookup.
				color = -1;
			}
			if (color != -1) {
				return color;
			}
		}
		Map<ChatMessage.RowType, Integer> colorMap;
		// Unlike getColorByBackground, an unlisted background falls back to the hs table here.
		switch (backgroundId) {
		case R.drawable.chat_background_hs:
			colorMap = mapHsColor;
			break;
		case R.drawable.chat_background_vit:
			colorMap = mapVitColor;
			break;
		case R.drawable.chat_background_white:
			colorMap = mapWhiteColor;
			break;
		case R.drawable.chat_background_black:
			colorMap = mapBlackColor;
			break;
		default:
			colorMap = mapHsColor;
		}

		// The row type must have an entry in the chosen table: get returns null otherwise, and
		// unboxing that to int throws NullPointerException.
		int colorId = colorMap.get(message.getRowType());
		return mResources.getColor(colorId);
	}

}
