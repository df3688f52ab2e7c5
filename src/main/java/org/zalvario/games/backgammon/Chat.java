/*
 * Static chat log shared by the whole app. Messages come from add with explicit fields, or from
 * add with an author and text, which stamps the local time as HH:mm. sort needs Message to be
 * Comparable.
 */
package org.zalvario.games.backgammon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Chat {
	public static final String STR_SYS_AUTHOR = "sys";
	public static ArrayList<Message> messages = new ArrayList<Message>();

	/**
	 * Creating any Chat instance replaces the shared static list and drops all stored messages.
	 */
	public Chat() {
		messages = new ArrayList<Message>();
	}
	
	public static int getCount(){
		return messages.size();
	}
	
	public static void add(String author, int time, String msg, String strtime){
		Message m = new Message();
		m.author = author;
		m.time = time;
		m.msg = msg;
		m.strtime = strtime;
		messages.add(m);
	}
	
	public static Message getMsg(int no){
		// Throws IndexOutOfBoundsException when no is outside 0..getCount()-1.
		return messages.get(no);
	}
	
	public static void add(String author, String strmsg){
		Date dt = new Date();
		int hours = dt.getHours();
		int minutes = dt.getMinutes();
		
		Message m = new Message();
		m.author = author;
		m.msg = strmsg;
		// Sequence number one past the current count: the third message gets 3, and numbering
		// restarts at 1 after clear.
		m.time = messages.size()+1;
		String shours = "";
		String sminutes = "";
		// Pads to two digits, so 9:05 becomes "09:05".
		if (hours < 10){
			shours = "0"+hours;
		} else {
			shours = ""+ hours;
		}
		if (minutes < 10){
			sminutes = "0"+minutes;
		} else {
			sminutes = ""+minutes;
		}
		m.strtime = shours + ":" + sminutes;
		messages.add(m);
	}
	
	public static void clear(){
		// A new list is assigned, so any reference taken earlier to messages keeps the old
		// contents.
		messages = new ArrayList<Message>();
	}
	
	public static void sort(){
		Collections.sort(messages);
	}
}
