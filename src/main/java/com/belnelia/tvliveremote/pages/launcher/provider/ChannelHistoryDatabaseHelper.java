/*
 * Opens the channelHistory.db SQLite file and defines one table of watched assets keyed by asset
 * ID. Each row holds display fields, a link, a poster path and a play count. The column constants
 * are public, so the provider builds its queries and content values from them. The table is built
 * on first open and rebuilt on any version change.
 */
package com.belnelia.tvliveremote.pages.launcher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChannelHistoryDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "ChannelHistoryDatabaseHelper";

    private static final String DATABASE_NAME = "channelHistory.db";
    /**
     * Raising this value makes onUpgrade run, which drops the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    //表名
    public static final String TABLE_NAME = "CHANNEL_HISTORY";
    //视屏编码
    public static final String COLUMN_ASSET_ID = "assetID";
    //视频名字
    public static final String COLUMN_ASSET_NAME = "assetName";
    //媒资类型
    public static final String COLUMN_RESOURCE_TYPE = "resourceType";
    //播放地址
    public static final String COLUMN_LINK = "link";
    //跳转标示
    public static final String COLUMN_JUMP_FLAG = "jumpFlag";
    //栏目代码
    public static final String COLUMN_CHANNEL_CODE = "channelCode";
    //资源代码
    public static final String COLUMN_RESOURCE_CODE = "resourceCode";
    //资源名称
    public static final String COLUMN_RESOURCE_NAME = "resourceName";
    //点播数量
    public static final String COLUMN_COUNT = "count";
    //海报图片路径
    public static final String COLUMN_POSTERURL = "posterUrl";


    public ChannelHistoryDatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    public void createTables(SQLiteDatabase sqLiteDatabase){
        // The table name is appended with a leading space because this literal ends right after
        // EXISTS.
        StringBuffer liveLsbuffer=new StringBuffer("CREATE TABLE IF NOT EXISTS");
        liveLsbuffer.append(" "+TABLE_NAME+" ");
        liveLsbuffer.append("(");
        // As primary key, assetID allows one row per asset; a second insert with the same ID fails
        // instead of adding a row.
        liveLsbuffer.append(COLUMN_ASSET_ID+" TEXT PRIMARY KEY,");//视屏编码
        liveLsbuffer.append(COLUMN_ASSET_NAME+" TEXT,");//视频名字
        liveLsbuffer.append(COLUMN_RESOURCE_TYPE+" INTEGER,");//媒资类型
        liveLsbuffer.append(COLUMN_LINK+" TEXT,");//播放地址
        liveLsbuffer.append(COLUMN_JUMP_FLAG+" INTEGER,");//跳转标示
        liveLsbuffer.append(COLUMN_CHANNEL_CODE+" TEXT,");//栏目代码
        liveLsbuffer.append(COLUMN_RESOURCE_CODE+" TEXT,");//资源代码
        liveLsbuffer.append(COLUMN_RESOURCE_NAME+" TEXT,");//资源名称
        liveLsbuffer.append(COLUMN_COUNT+" INTEGER,");//点播数量
        liveLsbuffer.append(COLUMN_POSTERURL+" TEXT");//海报图片路径
        liveLsbuffer.append(");");

        sqLiteDatabase.execSQL(liveLsbuffer.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: old rows are discarded and an empty table is made again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
