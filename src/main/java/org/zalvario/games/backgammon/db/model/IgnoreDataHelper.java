/*
 * Creates a separate SQLite database named data at version 1, holding a single table IGNOR_LIST
 * with an integer _ID key and one NICKNAME text column.
 */
package org.zalvario.games.backgammon.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final  class IgnoreDataHelper extends SQLiteOpenHelper{
    public static final String DATABASE_NAME = "data";

    public static final int DATABASE_VERSION = 1;

    public static final String IGNOR_TABLE_NAME = "IGNOR_LIST";

    /**
     * onCreate reads only index 0, so that first entry becomes the table's text column.
     */
    public static final String[] IGNOR_COLUMNS = {"NICKNAME"};

    public IgnoreDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + IGNOR_TABLE_NAME + "(_ID INTEGER PRIMARY KEY , "
                + IGNOR_COLUMNS[0] + " TEXT )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
