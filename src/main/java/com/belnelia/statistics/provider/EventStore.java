/*
 * Keeps an in-memory map from event id to its JSON text and reported state, in insertion order, so
 * iteration runs oldest first. load fills it from the table's unreported rows ordered by rowid,
 * insert and update follow new and changed rows, queryRaw parses the oldest unreported ones for a
 * batch, and deleteAllReported and deleteExpireData trim it. Each method that touches the map
 * directly is synchronized on the single instance, so threads see one consistent copy.
 */
package com.belnelia.statistics.provider;

import android.content.ContentValues;
import android.database.Cursor;

import com.belnelia.statistics.database.EventDatabaseHelper;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory copy of EVENT_INFO: each event's stored text and reported state, oldest first.
 */
public class EventStore {
    private static final String TAG = "EventStore";

    private static EventStore sInstance;

    /**
     * Each value is a two-slot array: [0] the event JSON, [1] the state compared against
     * VALUE_REPORTED and VALUE_UNREPORTED; LinkedHashMap keeps a key's first position even when
     * its value is replaced.
     */
    private final LinkedHashMap<String, String[]> mEvents = new LinkedHashMap<>();

    public static synchronized EventStore getInstance() {
        if (sInstance == null) {
            sInstance = new EventStore();
        }
        return sInstance;
    }

    /** Adds the row (_id, event, reported); an id already held is kept as it is. */
    public synchronized void insert(ContentValues cv) {
        String id = cv.getAsString(EventDatabaseHelper.COLUMN_ID);
        // A plain put would overwrite the held text and state, so a duplicate id leaves the first
        // row untouched.
        if (!mEvents.containsKey(id)) {
            mEvents.put(id, new String[]{cv.getAsString(EventDatabaseHelper.COLUMN_EVENT),
                    cv.getAsString(EventDatabaseHelper.COLUMN_REPORTED)});
        }
    }

    /** All events held, whatever their state. */
    public synchronized int size() {
        return mEvents.size();
    }

    public synchronized void deleteAllReported() {
        Iterator<String[]> it = mEvents.values().iterator();
        while (it.hasNext()) {
            if (EventDatabaseHelper.VALUE_REPORTED.equals(it.next()[1])) {
                it.remove();
            }
        }
    }

    /** Drops the count oldest events. */
    public synchronized void deleteExpireData(int count) {
        Iterator<String[]> it = mEvents.values().iterator();
        // Removes reported and unreported events alike and stops early when the map runs out:
        // count 5 on 3 events empties it, and count 0 or below removes nothing.
        for (int i = 0; i < count && it.hasNext(); i++) {
            it.next();
            it.remove();
        }
    }

    /** Sets the event's text and state. */
    public synchronized void update(ContentValues cv, String state) {
        String[] event = mEvents.get(cv.getAsString(EventDatabaseHelper.COLUMN_ID));
        // Unknown ids are ignored; the array is changed in place, so the event keeps its place in
        // the order.
        if (event != null) {
            event[0] = cv.getAsString(EventDatabaseHelper.COLUMN_EVENT);
            event[1] = state;
        }
    }

    /** Reads the unreported rows of the table. */
    public synchronized void load(EventDatabaseHelper helper) {
        try (Cursor cursor = helper.getReadableDatabase().query(EventDatabaseHelper.TABLE_NAME,
                new String[]{EventDatabaseHelper.COLUMN_ID, EventDatabaseHelper.COLUMN_EVENT},
                EventDatabaseHelper.COLUMN_REPORTED + " = ?",
                new String[]{EventDatabaseHelper.VALUE_UNREPORTED}, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                // An id already held gets its text replaced and its state reset to unreported,
                // while keeping its original position.
                mEvents.put(cursor.getString(0), new String[]{cursor.getString(1),
                        EventDatabaseHelper.VALUE_UNREPORTED});
            }
        } catch (Exception e) {
            // A failing query is only logged, and rows read before the failure stay in the map.
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /** The oldest number unreported events. */
    public synchronized List<StatisticalInfo.EventInfo> queryRaw(int number) {
        List<StatisticalInfo.EventInfo> list = new ArrayList<>();
        Gson gson = new Gson();
        for (Map.Entry<String, String[]> entry : mEvents.entrySet()) {
            // Checked before each entry, so the scan ends as soon as number events are gathered;
            // number 0 returns an empty list.
            if (list.size() >= number) {
                break;
            }
            if (EventDatabaseHelper.VALUE_UNREPORTED.equals(entry.getValue()[1])) {
                try {
                    // Rows whose text Gson cannot parse are skipped and do not count toward
                    // number, so the list can be shorter even when more unreported events exist.
                    list.add(gson.fromJson(entry.getValue()[0], StatisticalInfo.EventInfo.class));
                } catch (Exception e) {
                    LogUtil.e(TAG, "bad event " + entry.getKey() + " : " + e.getMessage());
                }
            }
        }
        return list;
    }

    public List<StatisticalInfo.EventInfo> queryRaw() {
        // Integer.MAX_VALUE acts as no limit, returning every unreported event that parses.
        return queryRaw(Integer.MAX_VALUE);
    }

    /** The number of unreported events. */
    public synchronized int getCount() {
        int count = 0;
        for (String[] event : mEvents.values()) {
            if (EventDatabaseHelper.VALUE_UNREPORTED.equals(event[1])) {
                count++;
            }
        }
        return count;
    }
}
