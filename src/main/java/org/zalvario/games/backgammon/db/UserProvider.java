/*
 * Serves user, top-list and game-history rows through content URIs, storing them with Cupboard in
 * the database that DBHelper opens once in onCreate. The URI is matched to a constant, and each
 * operation handles only some URIs and throws IllegalArgumentException for the rest. Every
 * operation that writes calls notifyChange. Cursors from query are registered for that same URI,
 * so a bulk replace of the top list or history reaches open cursors. User rows are keyed by
 * lower-cased name, both in the URIs built here and in the where clauses.
 */
package org.zalvario.games.backgammon.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import org.zalvario.games.backgammon.db.model.StoredUser;
import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.rest.model.RatingHistory;

import timber.log.Timber;

public class UserProvider extends ContentProvider {

    public static final String AUTHORITY = "org.zalvario.games.backgammon";
    public static final Uri USER_URI = Uri.parse("content://" + AUTHORITY + "/user");
    public static final Uri TOP_LIST_URI = Uri.parse("content://" + AUTHORITY + "/toplist");
    public static final Uri GAMES_HISTORY_URI = Uri.parse("content://" + AUTHORITY + "/lastGames");
    public static final String TAG = "UserProvider";

    /**
     * Opened writable once in onCreate and shared by every call, so query and the write paths all
     * run against the same connection.
     */
    private SQLiteDatabase mDatabase;

    private static UriMatcher sMatcher;
    private final static int USERS = 1;
    private final static int USER_BY_NAME = 2;
    private static final int TOP_LIST = 3;
    private static final int LAST_GAMES = 4;

    static {
        sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sMatcher.addURI(AUTHORITY, "user/*", USER_BY_NAME);
        sMatcher.addURI(AUTHORITY, "user", USERS);
        sMatcher.addURI(AUTHORITY, "toplist", TOP_LIST);
        sMatcher.addURI(AUTHORITY, "lastGames", LAST_GAMES);
    }

    @Override
    public boolean onCreate() {
        mDatabase = new DBHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Timber.d takes a format string first, so TAG is logged as the message and the uri text
        // is passed as an unused argument.
        Timber.d(TAG, "query " + uri);
        Cursor cursor;
        // Only TOP_LIST and LAST_GAMES are readable; user URIs reach the default branch and throw.
        switch (sMatcher.match(uri)) {
            case TOP_LIST:
                cursor = cupboard()
                        .withDatabase(mDatabase)
                        .query(TopListUser.class)
                        .getCursor();
                // Ties the cursor to this URI, so the notifyChange in bulkInsert makes observers
                // of the cursor requery.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            case LAST_GAMES:
                cursor = cupboard()
                        .withDatabase(mDatabase)
                        .query(RatingHistory.class)
                        .withSelection(selection, selectionArgs)
                        .getCursor();
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
            default:
                throw new IllegalArgumentException("Can not match uri");
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri outUri;
        switch (sMatcher.match(uri)) {
            // USERS falls through, so /user and /user/name insert the same way.
            case USERS:

            case USER_BY_NAME:
                cupboard()
                        .withDatabase(mDatabase)
                        .put(StoredUser.class, values);
                // values must carry a name: toLowerCase runs on it after the row has already been
                // written.
                String name = values.getAsString("name");
                Log.d("APAI", "inserting " + uri + "  " + name);
                outUri = Uri.withAppendedPath(USER_URI, name.toLowerCase());
                getContext().getContentResolver().notifyChange(outUri, null);
                return outUri;
        }

        throw new IllegalArgumentException("Can't match Uri");
    }

    /**
     * Replaces the whole table: the delete of every row and all puts run in one transaction.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        Class table;
        switch (sMatcher.match(uri)) {
            case TOP_LIST:
                table = TopListUser.class;
                break;
            case LAST_GAMES:
                table = RatingHistory.class;
                break;
            default:
                throw new IllegalArgumentException("Not supported uri for this operation");
        }
        int changes = 0;
        try {
            mDatabase.beginTransaction();
            cupboard()
                    .withDatabase(mDatabase)
                    .delete(table, "_id >= 0");
            for (ContentValues val : values) {
                changes += cupboard()
                        .withDatabase(mDatabase)
                        .put(table, val);
            }
            // If any put throws, this line is skipped, and endTransaction in finally rolls back
            // both the delete and the earlier puts.
            mDatabase.setTransactionSuccessful();
            // Runs inside the transaction, before endTransaction commits it.
            getContext().getContentResolver().notifyChange(uri, null);
        } finally {
            mDatabase.endTransaction();
        }

        return changes;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (sMatcher.match(uri)) {
            // USERS falls through. The row is chosen by the last path segment, compared
            // case-insensitively, and selection and selectionArgs are ignored.
            case USERS:

            case USER_BY_NAME:
                final int deleted = cupboard()
                        .withDatabase(mDatabase)
                        .delete(StoredUser.class, "lower(name)=?", uri.getLastPathSegment().toLowerCase());
                // Notifies the URI exactly as passed, not a lower-cased form.
                getContext().getContentResolver().notifyChange(uri, null);
                return deleted;
        }
        throw new IllegalArgumentException("Can't match Uri");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (sMatcher.match(uri)) {
            // Only /user/name is updatable, but the row is picked by the name inside values, not
            // by the URI segment; selection and selectionArgs are ignored.
            case USER_BY_NAME:
                final String name = values.getAsString("name").toLowerCase();

                Log.d("ImageLoader", "update:"+uri.toString() + " username:" + name);

                // Example: values with name Bob update the row whose lower(name) is bob.
                int updated = cupboard()
                        .withDatabase(mDatabase)
                        .update(StoredUser.class, values, "lower(name)=?", name);
                // Observers hear nothing when no row matched, and the notification goes to
                // user/bob, not to the URI that was passed.
                if (updated >= 1) {
                    getContext().getContentResolver()
                            .notifyChange(Uri.withAppendedPath(USER_URI, name), null);
                }
                return updated;

        }
        throw new IllegalArgumentException("cant match uri");
    }
}
