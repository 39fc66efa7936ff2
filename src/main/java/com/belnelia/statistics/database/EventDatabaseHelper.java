/*
 * Opens the statistics.db SQLite file and creates one EVENT_INFO table that holds each event's id,
 * its serialized text and its reported state.
 */
package com.belnelia.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "EpgDatabaseHelper";

    private static final String DATABASE_NAME = "statistics.db";

    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "EVENT_INFO";

    public static final String COLUMN_ID = "_id";

    public static final String COLUMN_EVENT = "event";

    public static final String COLUMN_REPORTED = "reported";


    /**
     * The reported column is TEXT, so states are stored and compared as these strings, not as
     * numbers.
     */
    public static final String VALUE_UNREPORTED = "0";

    public static final String VALUE_REPORTED = "1";

    public static final String VALUE_REPORTING = "2";

    public EventDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    public void createTables(SQLiteDatabase db) {
        // _id is the primary key, so a second row with the same id is rejected by the insert.
        String createEpgInfoTableSql = "CREATE TABLE IF NOT EXISTS EVENT_INFO (" +
                "_id TEXT PRIMARY KEY," +
                "event TEXT," +
                "reported TEXT);";
        db.execSQL(createEpgInfoTableSql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so every stored event is
        // lost.
        db.execSQL("DROP TABLE IF EXISTS EVENT_INFO");
        onCreate(db);
    }
}
