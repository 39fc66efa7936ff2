/*
 * Records how often each channel asset is played and lists the most played ones. A single
 * process-wide instance owns the database helper and a Handler on a background thread started when
 * the class loads. insert and add post their work to that thread, so writes run one after another
 * in posting order. insert and the count update notify Observers from that thread unless an
 * exception is thrown. add reads the stored count and either inserts a new row with count 1 or
 * rewrites the row with the count raised by one, while qurrey reads on the caller's thread.
 */
package com.belnelia.tvliveremote.pages.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class ChannelHistoryProvider extends Observable {

    private static final String TAG = "ChannelHistoryProvider";

    private static ChannelHistoryProvider sInstance;
    private ChannelHistoryDatabaseHelper mDatabaseHelper;
    /**
     * Static, so it is shared by the class and started once in the static block below, before any
     * instance builds its Handler.
     */
    private static HandlerThread mHandlerThread = new HandlerThread("ChannelHistoryProvider");
    private Handler mHandler;

    static {
        mHandlerThread.start();
    }

    private ChannelHistoryProvider(Context context) {
        // The Handler is bound to the background looper, so every posted Runnable runs there and
        // not on the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper());
        mDatabaseHelper = new ChannelHistoryDatabaseHelper(context, null);
    }

    /**
     * Only the first call's context is used to build the helper; later calls return the same
     * instance whatever context they pass.
     */
    public static ChannelHistoryProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChannelHistoryProvider.class) {
                if (sInstance == null) {
                    sInstance = new ChannelHistoryProvider(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns at once; the row is written later on the background thread with a play count of 1. A
     * null videoInfo is ignored.
     */
    public void insert(final VideoInfo videoInfo) {
        if (videoInfo != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ContentValues cv = new ContentValues();
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_ASSET_ID, videoInfo.getAssetID());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_ASSET_NAME,videoInfo.getAssetName());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_CHANNEL_CODE,videoInfo.getChannelCode());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_JUMP_FLAG,videoInfo.getJumpFlag());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_LINK,videoInfo.getLink());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_POSTERURL,videoInfo.getPosterUrl());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_CODE,videoInfo.getResourceCode());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_NAME,videoInfo.getResourceName());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_TYPE, videoInfo.getResourceType());
                    cv.put(ChannelHistoryDatabaseHelper.COLUMN_COUNT, 1);

                    try {
                        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                        // Because assetID is the primary key, inserting an asset already stored
                        // adds no row; SQLiteDatabase.insert then returns -1 rather than throwing,
                        // and observers are still notified.
                        db.insert(ChannelHistoryDatabaseHelper.TABLE_NAME, null, cv);
                        setChanged();
                        notifyObservers();
                    }catch (Exception e){}
                }
            });
    }

    /**
     * 同一个 频道才会 点播递增
     * @param videoInfo
     */
    public void add(final VideoInfo videoInfo) {
        // Null input is ignored; all reading and writing below runs on the background thread.
        if (videoInfo != null)
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
                    String[] columnNames = new String[]{ChannelHistoryDatabaseHelper.COLUMN_COUNT};
                    String selectionClause = ChannelHistoryDatabaseHelper.COLUMN_ASSET_ID+ "=?";
                    String[] selectionArgs = new String[]{videoInfo.getAssetID()};

                    Cursor c = db.query(ChannelHistoryDatabaseHelper.TABLE_NAME,
                            columnNames,
                            selectionClause,
                            selectionArgs,
                            null, null, null);

                    // -1 marks that no row exists for this asset, since a stored count starts at
                    // 1.
                    int count = -1;
                    if (c!=null && c.moveToFirst()) {
                        count = c.getInt(c.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_COUNT));
                    }
                    if (c != null) {
                        c.close();
                    }
                    if (count<0) {
                        // insert posts a new task rather than writing now, so the row appears
                        // after this task ends, still on the same thread.
                        insert(videoInfo);
                    }else{
                        // For example, a stored count of 3 becomes 4, and every other column is
                        // overwritten with the current values of videoInfo.
                        count++;
                        ContentValues cv = new ContentValues();
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_ASSET_ID, videoInfo.getAssetID());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_ASSET_NAME,videoInfo.getAssetName());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_CHANNEL_CODE,videoInfo.getChannelCode());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_JUMP_FLAG,videoInfo.getJumpFlag());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_LINK,videoInfo.getLink());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_POSTERURL,videoInfo.getPosterUrl());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_CODE,videoInfo.getResourceCode());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_NAME,videoInfo.getResourceName());
                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_TYPE, videoInfo.getResourceType());

                        cv.put(ChannelHistoryDatabaseHelper.COLUMN_COUNT, count);
                        try{
                            //更新数据
                            mDatabaseHelper.getWritableDatabase().update(ChannelHistoryDatabaseHelper.TABLE_NAME,cv, ChannelHistoryDatabaseHelper.COLUMN_ASSET_ID + " = ?",
                                    new String[]{videoInfo.getAssetID()});
                            setChanged();
                            notifyObservers();
                        }catch (Exception e){}
                    }
                }
            });
    }


    /**
     * Runs synchronously on the calling thread, unlike the writes; results are ordered from most
     * to least played, and the stored count is not copied into the returned objects.
     */
    public List<VideoInfo> qurrey(int number) {
        List<VideoInfo> videoList = new ArrayList<VideoInfo>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        //TABLE_NAME为表名
        String sqlString = "select * from "+ChannelHistoryDatabaseHelper.TABLE_NAME+" ORDER BY count DESC";
        Cursor cursor = db.rawQuery(sqlString,null);

        if (cursor != null) {
            // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();
            // The loop stops once number + 1 items are collected, so for number 5 up to 6 rows
            // come back. A number of 0 gives at most one row, and a negative number gives none.
            while (!cursor.isAfterLast()&&videoList.size()<number+1) {
                VideoInfo videoInfo=new VideoInfo();
                videoInfo.setAssetID(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_ASSET_ID)));
                videoInfo.setAssetName(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_ASSET_NAME)));
                videoInfo.setResourceName(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_NAME)));
                videoInfo.setChannelCode(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_CHANNEL_CODE)));
                videoInfo.setJumpFlag(cursor.getInt(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_JUMP_FLAG)));
                videoInfo.setLink(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_LINK)));
                videoInfo.setPosterUrl(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_POSTERURL)));
                videoInfo.setResourceCode(cursor.getString(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_CODE)));
                videoInfo.setResourceType(cursor.getInt(cursor.getColumnIndex(ChannelHistoryDatabaseHelper.COLUMN_RESOURCE_TYPE)));

                videoList.add(videoInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return videoList;
    }

}
