/*
 * Opens the SQLite database backgammon.db at schema version 2 and lets Cupboard build its tables
 * from the three model classes registered in the static block. Registration runs once, when the
 * class loads, before any helper can exist, so both onCreate and onUpgrade already see every
 * registered class.
 */
package org.zalvario.games.backgammon.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

import org.zalvario.games.backgammon.db.model.StoredUser;
import org.zalvario.games.backgammon.db.model.TopListUser;
import org.zalvario.games.backgammon.rest.model.RatingHistory;

public class DBHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "backgammon.db";
    private final static int VERSION = 2;

    static {
        // A class left out of this block gets no table from createTables or upgradeTables.
        cupboard()
                .register(StoredUser.class);
        cupboard()
                .register(TopListUser.class);
        cupboard()
                .register(RatingHistory.class);
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard()
                .withDatabase(db)
                .createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Android calls this only when an existing database file has an older version than
        // VERSION, so raising VERSION is what makes upgradeTables run.
        cupboard()
                .withDatabase(db)
                .upgradeTables();
    }
}
