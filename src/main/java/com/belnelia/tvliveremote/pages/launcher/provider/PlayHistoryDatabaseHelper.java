/*
 * Opens the playHistory.db SQLite file with one table of play history entries. Each entry holds a
 * type code, a channel or movie key, a serialized data string and a timestamp. The table is
 * created on first open and dropped and rebuilt on any version change.
 */
package com.belnelia.tvliveremote.pages.launcher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayHistoryDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "PlayHistoryDatabaseHelper";

    private static final String DATABASE_NAME = "playHistory.db";
    private static final int DATABASE_VERSION = 1;
    //表名
    public static final String TABLE_NAME = "PLAY_HISTORY";
    //视屏编码
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATA = "data";
    //媒资类型
    public static final String COLUMN_TYPE = "type";
    //标示
    public static final String COLUMN_MOVIE_ID = "movieId";

    public static final String COLUMN_TIME_STAMP = "timestamp";


    public PlayHistoryDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    public void createTables(SQLiteDatabase sqLiteDatabase){
        StringBuffer liveLsbuffer=new StringBuffer("CREATE TABLE IF NOT EXISTS");
        liveLsbuffer.append(" "+TABLE_NAME+" ");
        liveLsbuffer.append("(");
        // No column is a key or unique, so the same item can be stored in several rows unless
        // callers check first.
        liveLsbuffer.append(COLUMN_ID+" TEXT,");//视屏编码
        liveLsbuffer.append(COLUMN_TYPE+" INTEGER,");//媒资类型
        liveLsbuffer.append(COLUMN_MOVIE_ID+" TEXT,");//标示
        liveLsbuffer.append(COLUMN_DATA+" TEXT,");//数据集合
        // The default applies only when an insert omits the column; the play history provider
        // always supplies its own millisecond value.
        liveLsbuffer.append(COLUMN_TIME_STAMP+" TIMESTAMP DEFAULT CURRENT_TIMESTAMP");//时间戳
        liveLsbuffer.append(");");

        sqLiteDatabase.execSQL(liveLsbuffer.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
