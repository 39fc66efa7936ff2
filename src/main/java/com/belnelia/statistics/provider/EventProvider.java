/*
 * Keeps statistics events in two places, the EventStore in memory and the EVENT_INFO table, and
 * queues its table writes on one shared background thread. Construction removes rows that are not
 * unreported and loads events from the table into memory. insert stores an event, trims the store
 * once it passes MAX_EVENT_COUNT, then notifies Observable observers, passing the noDelay flag as
 * the argument. update changes the state in memory at once and in the table later, while queryRaw
 * and getCount read only from memory.
 */
package com.belnelia.statistics.provider;

import static com.belnelia.statistics.constant.Constants.MAX_EVENT_COUNT;
import static com.belnelia.statistics.database.EventDatabaseHelper.COLUMN_EVENT;
import static com.belnelia.statistics.database.EventDatabaseHelper.COLUMN_ID;
import static com.belnelia.statistics.database.EventDatabaseHelper.COLUMN_REPORTED;
import static com.belnelia.statistics.database.EventDatabaseHelper.TABLE_NAME;
import static com.belnelia.statistics.database.EventDatabaseHelper.VALUE_REPORTED;
import static com.belnelia.statistics.database.EventDatabaseHelper.VALUE_UNREPORTED;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.belnelia.statistics.database.EventDatabaseHelper;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.LogUtil;

import java.util.List;
import java.util.Observable;

public class EventProvider extends Observable {

    private static final String TAG = "EpgProvider";

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile EventProvider sInstance;
    private static HandlerThread mHandlerThread;
    private        Handler       mHandler;

    private EventDatabaseHelper mDatabaseHelper;
    private EventStore          mEvents;

    static {
        // Started once when the class loads and shared by every instance, so all posted work runs
        // on it in order.
        mHandlerThread = new HandlerThread("EpgProvider");
        mHandlerThread.start();
    }

    private EventProvider(Context context) {
        mHandler = new Handler(mHandlerThread.getLooper());
        mEvents = EventStore.getInstance();

        mDatabaseHelper = new EventDatabaseHelper(context, null);
        loadEvents();
    }

    /**
     * The context is used only by the call that creates the instance; later calls ignore it.
     */
    public static EventProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (EventProvider.class) {
                if (sInstance == null) {
                    sInstance = new EventProvider(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * With noDelay true, the event goes to memory only and is not written to the table.
     */
    public void insert(final StatisticalInfo.EventInfo eventInfo, final boolean noDelay) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                cv.put(COLUMN_ID, eventInfo.getId());
                cv.put(COLUMN_EVENT, eventInfo.toString());
                // Every new event starts with the same value as VALUE_UNREPORTED.
                cv.put(COLUMN_REPORTED, "0");
                try {
                    mEvents.insert(cv);
                    if(!noDelay) {
                        mDatabaseHelper.getWritableDatabase().insert(
                                TABLE_NAME, null, cv);
                    }
                    // The trim is posted as a new task, so it runs after this one finishes; for
                    // example, 501 events and a cap of 500 give one deletion.
                    if (mEvents.size() > MAX_EVENT_COUNT) {
                        deleteExpireDate(MAX_EVENT_COUNT);
                    }
                    // Observers run on the background thread, with the Boolean noDelay as their
                    // argument.
                    notifyChanges(noDelay);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }

            }
        });
    }

    public void deleteAllReported() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Memory is cleared first; a failure in the table delete is logged and leaves
                    // memory already changed.
                    mEvents.deleteAllReported();
                    mDatabaseHelper.getWritableDatabase().delete(
                            TABLE_NAME,
                            COLUMN_REPORTED + " = ?", new String[]{VALUE_REPORTED});

                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public void deleteExpireDate(final int max) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Counted when the task runs, not when it is posted; for example, 503 stored
                    // events and a max of 500 give 3.
                    int deleteCount = mEvents.size() - max;
                    mEvents.deleteExpireData(deleteCount);

                    // Removes the first deleteCount ids that the subquery returns; it has no ORDER
                    // BY.
                    String sql = "delete from " + EventDatabaseHelper.TABLE_NAME + " where " + EventDatabaseHelper.COLUMN_ID +
                            " in(select " + EventDatabaseHelper.COLUMN_ID + " from " + EventDatabaseHelper.TABLE_NAME +
                            " limit " + deleteCount + " offset 0);";
                    mDatabaseHelper.getWritableDatabase().execSQL(sql);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    private void deleteUselessData() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes both reported and reporting rows; rows whose reported value is NULL
                    // do not match != and stay.
                    mDatabaseHelper.getWritableDatabase().delete(
                            TABLE_NAME,
                            COLUMN_REPORTED + " != ?", new String[]{VALUE_UNREPORTED});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Memory changes right away on the caller's thread; the table catches up later, once the
     * posted task runs.
     */
    public void update(List<StatisticalInfo.EventInfo> eventInfoList, String state) {
        updateMemState(eventInfoList, state);
        updateDBState(eventInfoList, state);
    }

    private void updateDBState(final List<StatisticalInfo.EventInfo> eventInfoList, final String state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each event is updated by its id in its own try, so one failure does not stop the
                // rest.
                for (StatisticalInfo.EventInfo eventInfo : eventInfoList) {
                    ContentValues cv = new ContentValues();
                    cv.put(COLUMN_ID, eventInfo.getId());
                    cv.put(COLUMN_EVENT, eventInfo.toString());
                    cv.put(COLUMN_REPORTED, state);
                    try {
                        mDatabaseHelper.getWritableDatabase().update(
                            TABLE_NAME, cv,
                            COLUMN_ID + " = ?", new String[]{eventInfo.getId()});
                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the background one.
     */
    private void updateMemState(final List<StatisticalInfo.EventInfo> eventInfoList, final String state) {
        for (StatisticalInfo.EventInfo eventInfo : eventInfoList) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ID, eventInfo.getId());
            cv.put(COLUMN_EVENT, eventInfo.toString());
            cv.put(COLUMN_REPORTED, state);
            mEvents.update(cv, state);
        }
    }

    private void loadEvents() {
        //1、删除数据库中所有非未上报状态的数据
        deleteUselessData();
        //2、加载未上报的数据
        mEvents.load(mDatabaseHelper);
    }

    /**
     * Reads memory only, so events waiting in posted table tasks are already included.
     */
    public List<StatisticalInfo.EventInfo> queryRaw(int number) {
        return mEvents.queryRaw(number);
    }

    public List<StatisticalInfo.EventInfo> queryRaw() {
        return mEvents.queryRaw();
    }

    public int getCount() {
        return mEvents.getCount();
    }

    /**
     * setChanged is required; without it notifyObservers does nothing.
     */
    public void notifyChanges(Boolean data) {
        setChanged();
        notifyObservers(data);
    }
}
