/*
 * Keeps ignored chat nicknames in an SQLite table through static state shared by the whole
 * process. init opens the database once; if opening fails, every later call does nothing and
 * returns empty, false or null. Names are stored as typed, while lookups and deletes compare
 * lowercase forms. Listeners are told about each insert or delete that succeeds.
 */
package org.zalvario.games.backgammon.web.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

import org.zalvario.games.backgammon.db.model.IgnoreDataHelper;

public class IgnoreList {
	public static final String TAG = "IgnorList";
	private static SQLiteDatabase db;
	private static boolean isDbAvailable;
	private static Set<IgnoreListener> listeners = new HashSet<IgnoreListener>();

	/**
	 * Returns at once after a successful open, so repeated calls from several screens share one
	 * database handle.
	 */
	public static void init(Context c) {
		if (isDbAvailable) {
			return;
		}
		try {
			SQLiteOpenHelper ignorHelper = new IgnoreDataHelper(c);
			db = ignorHelper.getWritableDatabase();
			isDbAvailable = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Set<String> getIgnoreList(Context context) {
		Set<String> result = new HashSet<String>();
		if (!isDbAvailable) {
			return result;
		}

		// Distinct names ordered by the name column. An empty table leaves the cursor after the
		// last row, so the loop adds nothing.
		Cursor c = db.query(true, "IGNOR_LIST",
				IgnoreDataHelper.IGNOR_COLUMNS, null, null, null, null,
				IgnoreDataHelper.IGNOR_COLUMNS[0],
				null);
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String nick = c.getString(0);
				result.add(nick.toLowerCase());
				c.moveToNext();
			}
			c.close();
		}
		return result;
	}

	public static boolean isNickOnIgnor(Context cont, String nick) {
		if (!isDbAvailable) {
			return false;
		}

		// Case-insensitive match: "Bob" finds a stored "bob".
		Cursor c = db.query("IGNOR_LIST",
				IgnoreDataHelper.IGNOR_COLUMNS, "LOWER("
						+ IgnoreDataHelper.IGNOR_COLUMNS[0]
								+ ")=?", new String[] { nick.toLowerCase() }, null,
				null, null);
		if (c == null) {
			return false;
		}

		boolean isMof = c.moveToFirst();
		c.close();

		return isMof;
	}

	/*
	 * Работа с ИГНОР ЛИСТОМ
	 */
	public static void addToIgnor(Context cont, String nick) {
		if (!isDbAvailable) {
			return;
		}

		// A name already stored in any case is neither inserted again nor announced. insert
		// returns -1 on failure, which also suppresses the events.
		if (!isNickOnIgnor(cont, nick)) {
			ContentValues cv = new ContentValues();

			cv.put(IgnoreDataHelper.IGNOR_COLUMNS[0],
					nick);
			long res = db.insert("IGNOR_LIST",
					null, cv);
			if (res > -1) {
				for (IgnoreListener listener : listeners) {
					listener.onUserAdded(nick);
				}
			}
		}
	}

	public static void removeFromIgnor(Context cont, String nick) {
		if (!isDbAvailable) {
			return;
		}

		ContentValues cv = new ContentValues();

		cv.put(IgnoreDataHelper.IGNOR_COLUMNS[0], nick);
		// Deletes every stored spelling that lowercases to the given nick; listeners receive the
		// nick as passed, not lowercased.
		int res = db.delete("IGNOR_LIST", "LOWER("
				+ IgnoreDataHelper.IGNOR_COLUMNS[0]
						+ ")=?", new String[] { nick.toLowerCase() });
		if (res > 0) {
			for (IgnoreListener listener : listeners) {
				listener.onUserRemoved(nick);
			}
		}
	}

	public static Cursor getCursor(Context ctx) {
		if (!isDbAvailable) {
			return null;
		}

		// Unsorted cursor over all rows; the caller owns it and must close it.
		Cursor cursor = db.query("IGNOR_LIST",
				IgnoreDataHelper.IGNOR_COLUMNS, null, null, null, null, null);
		return cursor;
	}

	public static void addListener(IgnoreListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(IgnoreListener listener) {
		listeners.remove(listener);
	}

	public interface IgnoreListener {
		void onUserAdded(String user);

		void onUserRemoved(String user);
	}
}
