/*
 * Creates and versions the SQLite file live.db that backs LiveEpgProvider. SQLiteOpenHelper calls
 * onCreate when the file is first created and onUpgrade when its stored version is below
 * DATABASE_VERSION. onCreate builds all six tables through createTables. onUpgrade drops all six
 * before calling onCreate, so every upgrade discards every stored row, including history and
 * favourites. The schema strings are built from the column constants in LiveEpgContract, so
 * renaming a constant there renames the column here.
 */
package com.belnelia.tvliveremote.pages.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LiveEpgDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Every helper instance opens this same file.
     */
    private static final String DATABASE_NAME = "live.db";

    /**
     * Raising this number runs onUpgrade on existing databases, which rebuilds the schema from
     * scratch. For example, a file at version 3 opened with 4 loses all its rows.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * The provider passes null for cursorFactory, which selects the default cursor.
     */
    public LiveEpgDatabaseHelper(Context context, SQLiteDatabase.CursorFactory cursorFactory
    ) {
        super(context, DATABASE_NAME, cursorFactory, DATABASE_VERSION);
    }

    /**
     * Creates all the tables required in the database.
     *
     * @param db The SQLiteDatabase in which to create the tables.
     */
    public void createTables(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets the statement run on a database that already has the table without
        // failing. The existing table, its columns and its rows are left as they are.
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" " + LiveEpgContract.Group.TABLE_NAME + " (");
        // column_index is an ordinary INTEGER column, not an alias for the rowid; only an INTEGER
        // PRIMARY KEY would be one.
        sb.append(LiveEpgContract.Common.COLUMN_ROWID + " INTEGER,");
        // TEXT primary key: inserting a second group with the same _id is rejected, and the
        // provider's insert then returns null.
        sb.append(LiveEpgContract.Common.COLUMN_ID + " TEXT PRIMARY KEY,");
        sb.append(LiveEpgContract.Group.COLUMN_NAME + " TEXT,");
        sb.append(LiveEpgContract.Group.COLUMN_GROUP_CHANNELS + " INTEGER,");
        sb.append(LiveEpgContract.Group.COLUMN_GROUP_AREACODE + " TEXT");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" " + LiveEpgContract.Channel.TABLE_NAME + " (");
        sb.append(LiveEpgContract.Channel.COLUMN_ROWID + " INTEGER,");
        sb.append(LiveEpgContract.Channel.COLUMN_ID + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_NAME + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_CHANNEL_CHANNELCODE + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_CHANNEL_POSTER + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_CHANNEL_PROGRAMS + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_CHANNEL_GROUPID + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_CHANNEL_CUSTOMTYPES + " TEXT,");
        sb.append(LiveEpgContract.Channel.COLUMN_CHANNEL_URLS + " TEXT,");
        // Composite key: ("c1","g1") and ("c1","g2") can both be stored, but a second ("c1","g1")
        // is rejected.
        sb.append("PRIMARY KEY(" + LiveEpgContract.Channel.COLUMN_ID + ","
                + LiveEpgContract.Channel.COLUMN_CHANNEL_GROUPID + ")");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" " + LiveEpgContract.Program.TABLE_NAME + " (");
        // Program rows have no column_index column; _id alone is the key.
        sb.append(LiveEpgContract.Program.COLUMN_ID + " TEXT PRIMARY KEY,");
        sb.append(LiveEpgContract.Program.COLUMN_NAME + " TEXT,");
        sb.append(LiveEpgContract.Program.COLUMN_PROGRAM_DATE + " TEXT,");
        sb.append(LiveEpgContract.Program.COLUMN_PROGRAM_BEGINTIME + " TEXT,");
        sb.append(LiveEpgContract.Program.COLUMN_PROGRAM_ENDTIME + " TEXT,");
        sb.append(LiveEpgContract.Program.COLUMN_PROGRAM_CHANNELID + " TEXT");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" " + LiveEpgContract.Version.TABLE_NAME + " (");
        sb.append(LiveEpgContract.Common.COLUMN_ID + " TEXT PRIMARY KEY,");
        sb.append(LiveEpgContract.Version.COLUMN_VERSION_VALUE + " TEXT");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" " + LiveEpgContract.History.TABLE_NAME + " (");
        sb.append(LiveEpgContract.Common.COLUMN_ID + " TEXT PRIMARY KEY,");
        sb.append(LiveEpgContract.History.COLUMN_HISTORY_VALUE + " TEXT");
        sb.append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS");
        sb.append(" " + LiveEpgContract.Favourite.TABLE_NAME + " (");
        sb.append(LiveEpgContract.Common.COLUMN_ID + " TEXT PRIMARY KEY,");
        sb.append(LiveEpgContract.Favourite.COLUMN_FAVOURITE_INFO + " TEXT,");
        // favourite is an INTEGER column, unlike the TEXT value columns of the other tables.
        sb.append(LiveEpgContract.Favourite.COLUMN_FAVOURITE_VALUE + " INTEGER");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table whatever oldVersion and newVersion are, so any upgrade ends with empty
        // tables in the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + LiveEpgContract.Group.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LiveEpgContract.Channel.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LiveEpgContract.Program.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LiveEpgContract.Version.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LiveEpgContract.History.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + LiveEpgContract.Favourite.TABLE_NAME);
        // Recreates the tables through onCreate, so the resulting schema is the one createTables
        // builds.
        onCreate(db);
    }
}
