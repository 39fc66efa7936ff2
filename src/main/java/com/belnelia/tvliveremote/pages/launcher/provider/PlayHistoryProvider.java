/*
 * Stores recently played channel programs and library videos as JSON text with a type code, a
 * lookup key and a millisecond timestamp. A single instance owns the database helper and a Handler
 * on its own background thread started at class load. insert, update, delete, addOrInsert and
 * checkAndDelte post their work there, so they run in order and return before it is done; exitData
 * and qurrey read on the caller's thread. Programs are keyed by id and library videos by movieId,
 * and other object types are ignored. insert, update and delete notify Observers from the
 * background thread after writing.
 */
package com.belnelia.tvliveremote.pages.launcher.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class PlayHistoryProvider extends Observable {

    private static final String TAG = "PlayHistoryProvider";

    /**
     * Values stored in the type column; insert writes 0 for a Program and 1 for a
     * LibraryVideoInfo, and qurrey maps them back.
     */
    public static final int TYPE_CHANNEL=0;
    public static final int TYPE_LIBRARY=1;

    private static PlayHistoryProvider sInstance;
    private PlayHistoryDatabaseHelper mDatabaseHelper;
    private static HandlerThread mHandlerThread = new HandlerThread("PlayHistoryProvider");
    private Handler mHandler;

    /**
     * Page size for qurrey: each page returns at most 36 rows.
     */
    public static final int OFFSET=36;

    //最大保存条数
    private static final int MAX_NUM=800;

    static {
        mHandlerThread.start();
    }

    private PlayHistoryProvider(Context context) {
        // Bound to the shared background looper, so every posted task runs there one at a time.
        mHandler = new Handler(mHandlerThread.getLooper());
        mDatabaseHelper = new PlayHistoryDatabaseHelper(context, null);
    }

    /**
     * Only the first call's context builds the helper; later calls get the same instance whatever
     * context they pass.
     */
    public static PlayHistoryProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PlayHistoryProvider.class) {
                if (sInstance == null) {
                    sInstance = new PlayHistoryProvider(context);
                }
            }
        }
        return sInstance;
    }

    public void insert(final Object info) {
        if (info != null&&(info instanceof LibraryVideoInfo || info instanceof Program)) {
            // Worked out on the caller's thread: 1 for LibraryVideoInfo and 0 for Program,
            // matching TYPE_LIBRARY and TYPE_CHANNEL.
            final int type=(info instanceof LibraryVideoInfo)?1:0;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(type==0) {
                            Program program=(Program)info;
                            ContentValues cv = new ContentValues();
                            // Milliseconds since the epoch replace the column default, so ORDER BY
                            // timestamp DESC in qurrey lists the newest first.
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_TIME_STAMP,System.currentTimeMillis());
                            // Program rows fill only id and leave movieId null, which is why
                            // update, delete and exitData match Programs on id.
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_ID,program.getId());
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_TYPE, type);
                            Gson gson = new Gson();
                            String value = gson.toJson(program);
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_DATA, value);
                            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                            // Nothing stops duplicates here; each call adds a new row even if the
                            // item is already stored.
                            db.insert(PlayHistoryDatabaseHelper.TABLE_NAME, null, cv);
                        }else{
                            LibraryVideoInfo videoInfo=(LibraryVideoInfo)info;
                            ContentValues cv = new ContentValues();
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_TIME_STAMP,System.currentTimeMillis());
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_MOVIE_ID,videoInfo.getMovieId());
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_TYPE, type);
                            Gson gson = new Gson();
                            String value = gson.toJson(videoInfo);
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_DATA, value);
                            SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                            db.insert(PlayHistoryDatabaseHelper.TABLE_NAME, null, cv);
                        }
                        setChanged();
                        notifyObservers();
                    }catch (Exception e){
                        // Failures are only logged, and observers are not notified in that case.
                        LogUtil.e(TAG, "insert error:" + e.getMessage());
                    }
                }
            });
        }
    }


    /**
     * Rewrites the data JSON and sets the timestamp to now for every row with the object's key,
     * which moves it to the front of qurrey's order; the type and key columns are left as they
     * are.
     */
    public void update(final Object object){
        if(object!=null&&(object instanceof LibraryVideoInfo||object instanceof Program)){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put(PlayHistoryDatabaseHelper.COLUMN_TIME_STAMP,System.currentTimeMillis());
                        String value = "";
                        Gson gson = new Gson();
                        if(object instanceof  LibraryVideoInfo){
                            LibraryVideoInfo videoInfo = (LibraryVideoInfo) object;
                            value = gson.toJson(videoInfo);
                        }else if(object instanceof  Program){
                            Program program = (Program) object;
                            value = gson.toJson(program);
                        }
                        if(!TextUtils.isEmpty(value)){
                            cv.put(PlayHistoryDatabaseHelper.COLUMN_DATA, value);
                        }

                        if(object instanceof  LibraryVideoInfo){
                            LibraryVideoInfo program = (LibraryVideoInfo) object;
                            // An empty movieId means no row is touched and no observer is
                            // notified.
                            if(!TextUtils.isEmpty(program.getMovieId())){
                                String clazz[] = {program.getMovieId()};
                                mDatabaseHelper.getWritableDatabase().update(PlayHistoryDatabaseHelper.TABLE_NAME,cv, PlayHistoryDatabaseHelper.COLUMN_MOVIE_ID + "=?",
                                        clazz);
                                setChanged();
                                notifyObservers();
                            }
                        }else if(object instanceof  Program){
                            Program program = (Program) object;
                            if(!TextUtils.isEmpty(program.getId())){
                                String clazz[] = {program.getId()};
                                mDatabaseHelper.getWritableDatabase().update(PlayHistoryDatabaseHelper.TABLE_NAME,cv, PlayHistoryDatabaseHelper.COLUMN_ID + "=?",
                                        clazz);
                                setChanged();
                                notifyObservers();
                            }
                        }
                    }catch (Exception e){

                    }
                }
            });
        }
    }


    /**
     * Removes every row matching the object's key, so duplicate rows for one item all go at once;
     * an empty key removes nothing.
     */
    public void delete(final Object object){
        if(object!=null&&(object instanceof LibraryVideoInfo||object instanceof Program)){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if(object instanceof  LibraryVideoInfo){
                            LibraryVideoInfo program = (LibraryVideoInfo) object;
                            if(!TextUtils.isEmpty(program.getMovieId())){
                                String clazz[] = {program.getMovieId()};
                                mDatabaseHelper.getWritableDatabase().delete(PlayHistoryDatabaseHelper.TABLE_NAME,  PlayHistoryDatabaseHelper.COLUMN_MOVIE_ID + "=?",
                                        clazz);
                                setChanged();
                                notifyObservers();
                            }
                        }else if(object instanceof  Program){
                            Program program = (Program) object;
                            if(!TextUtils.isEmpty(program.getId())){
                                String clazz[] = {program.getId()};
                                mDatabaseHelper.getWritableDatabase().delete(PlayHistoryDatabaseHelper.TABLE_NAME, PlayHistoryDatabaseHelper.COLUMN_ID + "=?",
                                        clazz);
                                setChanged();
                                notifyObservers();
                            }
                        }
                    }catch (Exception e){}
                }
            });
        }
    }

    public void addOrInsert(final Object object){
        if(object!=null&&(object instanceof LibraryVideoInfo||object instanceof Program)){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // This check runs on the background thread, and update or insert then posts
                    // another task, so the write itself happens in a later task on the same
                    // thread.
                    boolean isExits=exitData(object);
                    LogUtil.d(TAG,"addOrUpdate:"+isExits);
                    if(isExits)
                        update(object);
                    else
                        insert(object);
                }
            });
        }
    }

    /**
     * Runs on the caller's thread and returns true only when at least one row has the object's
     * key; null input, other types, an empty key or any exception give false.
     */
    public boolean exitData(Object object){
        boolean isExits=false;
        if(object!=null&&(object instanceof LibraryVideoInfo||object instanceof Program)){
            try{
                if(object instanceof Program){
                    Program program=(Program)object;
                    if(!TextUtils.isEmpty(program.getId())){
                        String [] clazz=new String[]{program.getId()};
                        String[] columns={PlayHistoryDatabaseHelper.COLUMN_ID};
                        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(PlayHistoryDatabaseHelper.TABLE_NAME,columns, PlayHistoryDatabaseHelper.COLUMN_ID + "=?",
                                clazz, null, null, null);
                        // Only the row count matters, so the query selects just the key column.
                        if(cursor.getCount()>0)
                            isExits=true;
                        cursor.close();
                    }
                }else if(object instanceof LibraryVideoInfo){
                    LibraryVideoInfo program=(LibraryVideoInfo) object;
                    if(!TextUtils.isEmpty(program.getMovieId())){
                        String [] clazz=new String[]{program.getMovieId()};
                        String[] columns={PlayHistoryDatabaseHelper.COLUMN_MOVIE_ID};
                        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(PlayHistoryDatabaseHelper.TABLE_NAME,columns, PlayHistoryDatabaseHelper.COLUMN_MOVIE_ID + "=?",
                                clazz, null, null, null);
                        if(cursor.getCount()>0)
                            isExits=true;
                        cursor.close();
                    }

                }
            }catch (Exception e){}
        }
        return isExits;
    }


    /**
     * Returns one page of history, newest first, read on the caller's thread.
     */
    public List<PlayHistoryBean> qurrey(int index) {
        List<PlayHistoryBean> historyList=new ArrayList<PlayHistoryBean>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        // The page index is 1-based: index 1 starts at row 0, and index 3 starts at row (3-1)*36 =
        // 72 and returns rows 72 to 107 at most.
        int FINAL_OFFSET=(index-1)*OFFSET;
        String sqlStirng="select * from "+PlayHistoryDatabaseHelper.TABLE_NAME+" ORDER BY timestamp DESC LIMIT "+OFFSET+" Offset "+FINAL_OFFSET;
        //TABLE_NAME为表名
        Cursor cursor = db.rawQuery(sqlStirng,null);
        if (cursor != null) {
            cursor.moveToFirst();
            // An empty result leaves the cursor after the last row at once, so the list comes back
            // empty.
            while (!cursor.isAfterLast()) {
                PlayHistoryBean bean=new PlayHistoryBean();
                int type=cursor.getInt(cursor.getColumnIndex(PlayHistoryDatabaseHelper.COLUMN_TYPE));
                bean.setType(type);
                String data=cursor.getString(cursor.getColumnIndex(PlayHistoryDatabaseHelper.COLUMN_DATA));
                if(!TextUtils.isEmpty(data)){
                    Gson gson = new Gson();
                    // Type 1 is parsed as LibraryVideoInfo and every other value as Program; an
                    // empty data column leaves the bean with only its type set.
                    if(type==TYPE_LIBRARY){
                        LibraryVideoInfo info=gson.fromJson(data,LibraryVideoInfo.class);
                        bean.setVideoInfo(info);
                    }else{
                        Program info=gson.fromJson(data,Program.class);
                        bean.setProgram(info);
                    }
                }
                historyList.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return  historyList;
    }



    public void checkAndDelte(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // Deletes rows whose timestamp is not among the 800 newest timestamps. Rows
                    // sharing a kept timestamp value survive too, so slightly more than 800 can
                    // remain. For example, with 850 rows of distinct times the oldest 50 are
                    // removed.
                    String sql="DELETE FROM "+PlayHistoryDatabaseHelper.TABLE_NAME+" where timestamp NOT IN (SELECT timestamp from "+PlayHistoryDatabaseHelper.TABLE_NAME+" ORDER BY timestamp DESC LIMIT "+MAX_NUM+")";
                    // Errors are swallowed, and nobody is notified, since this method never calls
                    // notifyObservers.
                    mDatabaseHelper.getWritableDatabase().execSQL(sql);
                }catch (Exception e){}
            }
        });
    }

}
