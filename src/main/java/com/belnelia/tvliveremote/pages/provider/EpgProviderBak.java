/*
 * Caches live-TV guide data in a local SQLite database through one process-wide instance: groups,
 * channels, programmes, version stamps keyed per object, the last viewed entry and a usage-ranked
 * favourites list. Every write is posted to a single background HandlerThread, so writes run one
 * at a time in the order they were posted. Reads query synchronously on the caller's thread and
 * can miss writes still waiting in that queue. updateVersions compares a stored version with an
 * incoming one and, on a change, clears the matching cached rows before recording the new stamp.
 * Most failures are caught and logged, so callers get an empty list, null, -1 or an empty string
 * instead of an exception.
 */
package com.belnelia.tvliveremote.pages.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.belnelia.BaseApplication;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PosterInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton facade over the guide tables; obtain it only through getInstance, since the
 * constructor is private and all instances would share the static worker handler anyway.
 */
public class EpgProviderBak {
    private static final String TAG = "EpgProvider";
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a half-constructed instance.
     */
    private static volatile EpgProviderBak sInstance;
    /**
     * Static and shared by every caller; because it wraps one looper thread, tasks posted from any
     * thread execute strictly one after another in post order.
     */
    private static Handler mHandler;

    /**
     * Type prefixes used both to build VERSION_INFO keys (type + "_" + id) and to pick which cache
     * to clear in updateVersions.
     */
    public static final String KEY_VERSION_GROUP = "1";
    public static final String KEY_VERSION_PROGRAM = "2";
    public static final String KEY_VERSION_AREA = "3";
    public static final String KEY_VERSION_CHANNEL = "4";

    static {
        // The worker thread starts when the class loads, before any instance exists, and its
        // looper is never quit, so it lives for the rest of the process.
        HandlerThread mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two racing threads from each building an instance.
     */
    public static EpgProviderBak getInstance() {
        // Fetched on every call, although only the first call that creates the instance uses it.
        Context context=BaseApplication.getContext();
        if (sInstance == null) {
            synchronized (EpgProviderBak.class) {
                if (sInstance == null) {
                    sInstance = new EpgProviderBak(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Source of the readable and writable database handles used by every query and write below.
     */
    private LiveEpgDatabaseHelper mDatabaseHelper;

    private EpgProviderBak(Context context) {
        mDatabaseHelper = new LiveEpgDatabaseHelper(context, null);
    }

    /**
     * The existence check runs synchronously here while each insert is only queued, so ids
     * repeated within one response are all checked before any of their inserts has run.
     */
    public void insertGroups(GetIepgGroupsTwoResponse groups) {
        List<VideoTypeTwo> videoTypeList = groups.getVideoTypeList();
        for (int i = 0; i < videoTypeList.size(); i++) {
            VideoTypeTwo videoTypeTwo = videoTypeList.get(i);
            if (getGroup(videoTypeTwo.getVideoTypeId()) == null) {
                insertGroup(videoTypeTwo);
            }
        }
    }

    /**
     * Stores only the id, name and area code; the channels column is filled later by
     * updateGroupChannels.
     */
    private void insertGroup(final VideoTypeTwo group) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", group.getVideoTypeId());
                    cv.put("name", group.getVideoTypeName());
                    cv.put("areaCode", group.getAreaCode());
                    mDatabaseHelper.getWritableDatabase().insert("GROUP_INFO", null, cv);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Serializes the whole channel response to JSON into the group's channels column, which
     * getChannels parses back. The update touches zero rows if no group with this id exists, so
     * the group insert must be posted first; the single worker then keeps that order.
     */
    public void updateGroupChannels(final int groupId, final GetIepgChannelsResponse channels) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("channels", JsonUtil.getInstance().toJson(channels));
                    mDatabaseHelper.getWritableDatabase().update("GROUP_INFO", cv,
                            "_id = ?", new String[]{"" + groupId});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Queued like every other write, so it clears GROUP_INFO only after all earlier posted writes
     * have run.
     */
    public void deleteGroups() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDatabaseHelper.getWritableDatabase().delete("GROUP_INFO", null,
                            null);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The id is bound as a string argument, so the caller passes the id in the same form
     * insertGroup stored it.
     */
    public void deleteGroup(final String groupId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDatabaseHelper.getWritableDatabase().delete("GROUP_INFO",
                            "_id = ?", new String[]{"" + groupId});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Reads all rows on the calling thread; groups queued by insertGroups but not yet written are
     * absent. The cursor is closed only when no exception occurs, and any exception yields the
     * rows collected up to that point.
     */
    public List<VideoTypeTwo> getGroups() {
        List<VideoTypeTwo> groups = new ArrayList<>();
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("GROUP_INFO", null,
                    null, null, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                VideoTypeTwo videoTypeTwo = new VideoTypeTwo();
                videoTypeTwo.setVideoTypeId(id);
                videoTypeTwo.setVideoTypeName(name);
                videoTypeTwo.setAreaCode(areaCode);
                groups.add(videoTypeTwo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return groups;
    }

    /**
     * Returns null when no row matches; if several matched, the last one read would win because
     * each loop pass overwrites group.
     */
    public VideoTypeTwo getGroup(String groupId) {
        VideoTypeTwo group = null;
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("GROUP_INFO", null,
                    "_id = ?", new String[]{"" + groupId}, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String areaCode = cursor.getString(cursor.getColumnIndex("areaCode"));
                group = new VideoTypeTwo();
                group.setVideoTypeId(id);
                group.setVideoTypeName(name);
                group.setAreaCode(areaCode);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return group;
    }

    /**
     * Each channel becomes its own queued task tagged with the given group id, so the rows appear
     * one by one as the worker reaches them.
     */
    public void insertChannels(final GetIepgChannelsResponse channels, String groupId) {
        List<ChannelInfo> channelInfos = channels.getChannelInfo();
        for (int i = 0; i < channelInfos.size(); i++) {
            final ChannelInfo channelInfo = channelInfos.get(i);
            final String groupId2 = groupId;
            insertChannel(channelInfo, groupId2);
        }
    }

    /**
     * Writes a CHANNEL_INFO row; the programs column is filled separately by
     * updateChannelPrograms.
     */
    private void insertChannel(final ChannelInfo channel, final String groupId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", channel.getChannelID());
                    cv.put("name", channel.getChannelName());
                    cv.put("channelCode", channel.getChannelCode());
                    // The poster list is stored as JSON text, and getChannel, getNextChannel and
                    // getPrevChannel parse it back as a List of PosterInfo.
                    cv.put("poster", JsonUtil.getInstance().toJson(channel.getPoster()));
                    cv.put("groupId", groupId);
                    mDatabaseHelper.getWritableDatabase().insert("CHANNEL_INFO", null, cv);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Stores the full programme response as JSON in the channel row for getPrograms. Like
     * updateGroupChannels, it changes nothing unless the CHANNEL_INFO row already exists or an
     * insert for it was queued earlier.
     */
    public void updateChannelPrograms(final int channelId, final GetIepgChannelProgramResponse programs) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("programs", JsonUtil.getInstance().toJson(programs));
                    mDatabaseHelper.getWritableDatabase().update("CHANNEL_INFO", cv,
                            "_id = ?", new String[]{"" + channelId});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Clears every cached channel row on the worker thread, after any earlier queued inserts.
     */
    public void deleteChannels() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDatabaseHelper.getWritableDatabase().delete("CHANNEL_INFO", null,
                            null);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Removes one channel row; updateVersions calls this when a channel's version stamp changes.
     */
    public void deleteChannel(final String channelId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDatabaseHelper.getWritableDatabase().delete("CHANNEL_INFO",
                            "_id = ?", new String[]{"" + channelId});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the JSON blob from GROUP_INFO written by updateGroupChannels, not the per-channel
     * CHANNEL_INFO rows. A missing group or a failed parse is logged and leaves the empty list;
     * the finally block closes the cursor on both paths.
     */
    public List<ChannelInfo> getChannels(int groupId) {
        List<ChannelInfo> channels = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.getReadableDatabase().query(
                    "GROUP_INFO", new String[]{"channels"},
                    "_id = ?", new String[]{"" + groupId}, null, null, null);
            while (cursor.moveToNext()) {
                String channel = cursor.getString(cursor.getColumnIndex("channels"));
                GetIepgChannelsResponse getIepgChannelsResponse = JsonUtil.getInstance().fromJson(channel, GetIepgChannelsResponse.class);
                // The list returned here is the parsed response's own list, replacing the initial
                // empty ArrayList.
                channels = getIepgChannelsResponse.getChannelInfo();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return channels;
    }

    /**
     * Rebuilds a ChannelInfo from its columns. The stored _id is read as text and parsed back to
     * int, so a non-numeric id throws, is logged, and the method returns null.
     */
    public ChannelInfo getChannel(int channelId) {
        ChannelInfo channel = null;
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("CHANNEL_INFO",
                    null, "_id = ?", new String[]{"" + channelId}, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("channelCode"));
                String poster = cursor.getString(cursor.getColumnIndex("poster"));
                // An anonymous TypeToken subclass keeps the generic element type, which a plain
                // List.class cannot carry, so the JSON parses into PosterInfo objects.
                Type listType = new TypeToken<List<PosterInfo>>() {
                }.getType();
                List<PosterInfo> posterInfos = JsonUtil.getInstance().fromJson(poster, listType);
                channel = new ChannelInfo();
                channel.setChannelID(Integer.parseInt(id));
                channel.setChannelName(name);
                channel.setChannelCode(code);
                channel.setPoster(posterInfos);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return channel;
    }

    /**
     * Finds the channel with the smallest id above channelId. With ids 3, 5 and 9: next of 5 is 9,
     * and next of 9 finds no later row, so the fallback query returns 3. Returns null only when
     * the table is empty or an error occurs.
     */
    public ChannelInfo getNextChannel(int channelId) {
        ChannelInfo  channel = null ;
        try {
            // Ordering ascending by _id makes the first row the immediate successor.
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("CHANNEL_INFO",
                    null, "_id > ?", new String[]{"" + channelId}, null, null, "_id");
            boolean moveToNext = cursor.moveToNext();
            // Wrap around to the first channel when there is no later one
            if (!moveToNext) {
                cursor.close();
                // The first cursor is closed before being replaced so it is not left open.
                cursor = mDatabaseHelper.getReadableDatabase().query("CHANNEL_INFO",
                        null, null, null, null, null, "_id");
                moveToNext = cursor.moveToNext();
            }
            if (moveToNext) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("channelCode"));
                String poster = cursor.getString(cursor.getColumnIndex("poster"));
                Type listType = new TypeToken<List<PosterInfo>>() {
                }.getType();
                List<PosterInfo> posterInfos = JsonUtil.getInstance().fromJson(poster, listType);
                channel = new ChannelInfo();
                channel.setChannelID(Integer.parseInt(id));
                channel.setChannelName(name);
                channel.setChannelCode(code);
                channel.setPoster(posterInfos);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return channel;
    }

    /**
     * Mirror of getNextChannel. With ids 3, 5 and 9: prev of 9 is 5, because rows below 9 come in
     * ascending order and moveToLast takes 5; prev of 3 finds nothing, so the fallback returns the
     * last row overall, 9.
     */
    public ChannelInfo getPrevChannel(int channelId) {
        ChannelInfo  channel = null ;
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("CHANNEL_INFO",
                    null, "_id < ?", new String[]{"" + channelId}, null, null, "_id");
            // Ascending order plus moveToLast picks the largest id that is still below channelId.
            boolean moveToLast = cursor.moveToLast();
            // Wrap around to the last channel when there is no earlier one
            if (!moveToLast) {
                cursor.close();
                // Same ascending order over the whole table, so moveToLast lands on the highest
                // id.
                cursor = mDatabaseHelper.getReadableDatabase().query("CHANNEL_INFO",
                        null, null, null, null, null, "_id");
                moveToLast = cursor.moveToLast();
            }
            if (moveToLast) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String code = cursor.getString(cursor.getColumnIndex("channelCode"));
                String poster = cursor.getString(cursor.getColumnIndex("poster"));
                Type listType = new TypeToken<List<PosterInfo>>() {
                }.getType();
                List<PosterInfo> posterInfos = JsonUtil.getInstance().fromJson(poster, listType);
                channel = new ChannelInfo();
                channel.setChannelID(Integer.parseInt(id));
                channel.setChannelName(name);
                channel.setChannelCode(code);
                channel.setPoster(posterInfos);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return channel;
    }

    /**
     * Looks up the group id recorded with a channel by insertChannel. Returns -1 when the channel
     * is unknown or its stored group id does not parse as an int.
     */
    public int getGroupId(int channelId) {
        int groupId = -1;
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("CHANNEL_INFO",
                    null, "_id = ?", new String[]{"" + channelId}, null, null, null);
            while (cursor.moveToNext()) {
                groupId = Integer.parseInt(cursor.getString(cursor.getColumnIndex("groupId")));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return groupId;
    }

    /**
     * Queues one insert per programme; getCurrentProgram, getNextProgram and getPrevProgram query
     * these rows.
     */
    public void insertPrograms(final GetIepgChannelProgramResponse channelProgramResponse) {
        final List<ProgramInfo> infos = channelProgramResponse.getProgram();
        for (int i = 0; i < infos.size(); i++) {
            insertProgram(infos.get(i));
        }
    }

    /**
     * Exceptions here are caught and dropped without being logged.
     */
    private void insertProgram(final ProgramInfo info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", info.getProgramId());
                    cv.put("name", info.getEventName());
                    cv.put("eventDate", info.getEventDate());
                    cv.put("beginTime", info.getBeginTime());
                    cv.put("endTime", info.getEndTime());
                    // The channelId column holds the programme's channel resource code, so program
                    // lookups by channelId must pass that code rather than a CHANNEL_INFO id.
                    cv.put("channelId", info.getChannelResourceCode());
                    mDatabaseHelper.getWritableDatabase().insert("PROGRAM_INFO", null, cv);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Clears all programme rows; updateVersions calls this when an area's version changes.
     */
    public void deletePrograms() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDatabaseHelper.getWritableDatabase().delete("PROGRAM_INFO", null,
                            null);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Deletes by programme id; updateVersions passes the object id it was given for a
     * programme-type version.
     */
    public void deleteProgram(final String programId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mDatabaseHelper.getWritableDatabase().delete("PROGRAM_INFO",
                            "_id = ?", new String[]{"" + programId});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the JSON blob stored by updateChannelPrograms, which is separate from the PROGRAM_INFO
     * rows. Falls back to an empty list when the channel row is missing or parsing fails.
     */
    public List<ProgramInfo> getPrograms(int channelId) {
        List<ProgramInfo> programs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.getReadableDatabase().query(
                    "CHANNEL_INFO", new String[]{"programs"},
                    "_id = ?", new String[]{"" + channelId}, null, null, null);
            while (cursor.moveToNext()) {
                String program = cursor.getString(cursor.getColumnIndex("programs"));
                GetIepgChannelProgramResponse getIepgChannelProgramResponse = JsonUtil.getInstance().fromJson(program, GetIepgChannelProgramResponse.class);
                programs = getIepgChannelProgramResponse.getProgram();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return programs;
    }

    /**
     * Finds the programme running at the given time value. The value is bound into the comparison
     * against beginTime and endTime, so it must use the same layout as the stored times for
     * ordering to match time order.
     */
    public ProgramInfo getCurrentProgram(int channelId, String format) {
        ProgramInfo program = null;
        try {
            // Start inclusive, end exclusive: with rows 20:00-21:00 and 21:00-22:00, the value
            // 21:00 matches only the second, so a boundary instant never picks both.
            String selection = "channelId = ? and beginTime <= ? and endTime > ? ";
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("PROGRAM_INFO", null,
                    selection, new String[]{"" + channelId, format, format}, null, null, null);
            // If overlapping rows match, the last one the cursor returns wins.
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String date = cursor.getString(cursor.getColumnIndex("eventDate"));
                String channel = cursor.getString(cursor.getColumnIndex("channelId"));
                program = new ProgramInfo();
                program.setProgramId(Integer.parseInt(id));
                program.setEventName(name);
                program.setBeginTime(beginTime);
                program.setEndTime(endTime);
                program.setEventDate(date);
                program.setChannelResourceCode(Integer.parseInt(channel));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return program;
    }

    /**
     * Returns the programme on the same channel that begins exactly when the given one ends. A gap
     * between programmes gives null, and a null program throws inside the try, is logged, and also
     * gives null.
     */
    public ProgramInfo getNextProgram(int channelId, ProgramInfo program) {
        ProgramInfo nextProgram = null;
        try {
            // Adjacency is exact equality: a programme ending at 21:00 links only to a row whose
            // beginTime is stored as the same 21:00 text.
            String selection = "channelId = ? and beginTime = ? ";
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("PROGRAM_INFO", null,
                    selection, new String[]{"" + channelId, program.getEndTime()}, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String date = cursor.getString(cursor.getColumnIndex("eventDate"));
                String channel = cursor.getString(cursor.getColumnIndex("channelId"));
                nextProgram = new ProgramInfo();
                nextProgram.setProgramId(Integer.parseInt(id));
                nextProgram.setEventName(name);
                nextProgram.setBeginTime(beginTime);
                nextProgram.setEndTime(endTime);
                nextProgram.setEventDate(date);
                nextProgram.setChannelResourceCode(Integer.parseInt(channel));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return nextProgram;
    }

    /**
     * Mirror of getNextProgram: it matches a row whose end equals the given programme's start, so
     * back-to-back schedules chain both ways.
     */
    public ProgramInfo getPrevProgram(int channelId, ProgramInfo program) {
        ProgramInfo prevProgram = null;
        try {
            // Matches endTime against the current programme's beginTime.
            String selection = "channelId = ? and endTime = ? ";
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("PROGRAM_INFO", null,
                    selection, new String[]{"" + channelId, program.getBeginTime()}, null, null, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String date = cursor.getString(cursor.getColumnIndex("eventDate"));
                String channel = cursor.getString(cursor.getColumnIndex("channelId"));
                prevProgram = new ProgramInfo();
                prevProgram.setProgramId(Integer.parseInt(id));
                prevProgram.setEventName(name);
                prevProgram.setBeginTime(beginTime);
                prevProgram.setEndTime(endTime);
                prevProgram.setEventDate(date);
                prevProgram.setChannelResourceCode(Integer.parseInt(channel));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return prevProgram;
    }

    /**
     * Creates the stamp row; updateVersions calls this only when no stamp was stored yet.
     */
    public void insertVersion(String type, final String version, String id) {
        // Composite key, e.g. type "2" with id "105" gives "2_105", so equal ids of different
        // kinds never clash.
        final String key = type + "_" + id;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", key);
                    cv.put("version", version);
                    mDatabaseHelper.getWritableDatabase().insert("VERSION_INFO", null, cv);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Rewrites the version of an existing stamp row; it changes nothing when no row has that key.
     */
    public void updateVersion(String type, final String version, String id) {
        final String key = type + "_" + id;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", key);
                    cv.put("version", version);
                    mDatabaseHelper.getWritableDatabase().update("VERSION_INFO", cv,
                            "_id = ?", new String[]{key});
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Returns "" when no stamp exists, which updateVersions treats as the sign to insert rather
     * than update.
     */
    public String getVersion(String type, String id) {
        String version = "";
        String key = type + "_" + id;
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query(
                    "VERSION_INFO", new String[]{"version"},
                    "_id = ?", new String[]{key}, null, null, null);
            while (cursor.moveToNext()) {
                version = cursor.getString(cursor.getColumnIndex("version"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return version;
    }


    /**
     * Syncs one version stamp: the stored version is read synchronously, and any mismatch queues a
     * cache delete followed by the version write, so the worker runs the delete first.
     */
    public void updateVersions(String type, String version, String objectID) {
        String localVersions = getVersion(type, objectID);
        // An unchanged version does nothing. For example, stored "3" and incoming "4" for type "1"
        // and id "12" queue deleteGroup("12"), then updateVersion with key "1_12".
        if (!version.equals(localVersions)) {
            if (KEY_VERSION_GROUP.equals(type)) {
                deleteGroup(objectID);
            } else if (KEY_VERSION_CHANNEL.equals(type)) {
                deleteChannel(objectID);
            } else if (KEY_VERSION_PROGRAM.equals(type)) {
                deleteProgram(objectID);
            } else if (KEY_VERSION_AREA.equals(type)) {
                deleteGroups();
                deleteChannels();
                deletePrograms();
            }
            // An empty stored value means no row exists yet, so the stamp must be inserted; update
            // would match zero rows.
            if (TextUtils.isEmpty(localVersions)) {
                insertVersion(type, version, objectID);
            } else {
                updateVersion(type, version, objectID);
            }
        }
    }

    /**
     * HISTORY_INFO is kept to a single row with _id "key"; the JSON stored there is parsed back
     * into an EpgInfo, or null when the table is empty.
     */
    public EpgInfo getHistory() {
        EpgInfo epgInfo = null;
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("HISTORY_INFO",
                    null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                String history = cursor.getString(cursor.getColumnIndex("history"));
                epgInfo = JsonUtil.getInstance().fromJson(history, EpgInfo.class);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return epgInfo;
    }

    /**
     * Runs the read and the write together on the worker so this read-then-write cannot interleave
     * with another queued history update.
     */
    public void updateHistory(final EpgInfo info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // This read runs on the worker thread, so it sees every history write queued
                    // before this task.
                    EpgInfo epgInfo = getHistory();
                    if (epgInfo == null) {
                        // setHistory writes here on the worker, so any task queued after this
                        // one already sees the row.
                        setHistory(info);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("_id", "key");
                        cv.put("history", JsonUtil.getInstance().toJson(info));
                        mDatabaseHelper.getWritableDatabase().update("HISTORY_INFO", cv,
                                "_id = ?", new String[]{"key"});
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Not posted: it writes on whatever thread calls it, which is the worker when reached from
     * updateHistory.
     */
    private void setHistory(final EpgInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("_id", "key");
        cv.put("history", JsonUtil.getInstance().toJson(info));
        mDatabaseHelper.getWritableDatabase().insert("HISTORY_INFO", null, cv);
    }

    /**
     * Ordered by the usage counter, most used first, which is the ranking updateFavourite trims
     * against.
     */
    public List<EpgInfo> getFavourites() {
        List<EpgInfo> epgInfos = new ArrayList<>();
        try {
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("FAVOURITE_INFO",
                    null, null, null, null, null, "favourite desc");
            while (cursor.moveToNext()) {
                String history = cursor.getString(cursor.getColumnIndex("info"));
                EpgInfo epgInfo = JsonUtil.getInstance().fromJson(history, EpgInfo.class);
                epgInfos.add(epgInfo);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return epgInfos;
    }

    /**
     * Returns 0 when the entry is absent; updateFavourite relies on that 0 to choose insert over
     * update.
     */
    private int getFavourite(EpgInfo info) {
        int favourite = 0;
        try {
            String id = info.getChannelInfo().getKey();
            Cursor cursor = mDatabaseHelper.getReadableDatabase().query("FAVOURITE_INFO",
                    null, "_id = ?", new String[]{id}, null, null, null);
            while (cursor.moveToNext()) {
                favourite = cursor.getInt(cursor.getColumnIndex("favourite"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return favourite;
    }

    /**
     * Synchronous, unlike the posted writes, so it runs on the caller's thread before any queued
     * favourite increment.
     */
    private void deleteFavourite(EpgInfo info) {
        try {
            String id = info.getChannelInfo().getKey();
            mDatabaseHelper.getWritableDatabase().delete("FAVOURITE_INFO",
                    "_id = ?", new String[]{id});
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Bumps an entry's usage count by one. A count of 0 means the caller supplied none, so the
     * current count is read on the worker; an absent entry reads 0 and is inserted with count 1,
     * while a stored 4 is updated to 5.
     */
    private void updateFavourite(final EpgInfo epgInfo, final int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int favouriteOld = count;
                    // A caller-supplied nonzero count skips the lookup and is trusted as the
                    // current value.
                    if (favouriteOld == 0) {
                        favouriteOld = getFavourite(epgInfo);
                    }
                    String id = epgInfo.getChannelInfo().getKey();
                    String info = JsonUtil.getInstance().toJson(epgInfo);
                    ContentValues cv = new ContentValues();
                    cv.put("_id", id);
                    cv.put("info", info);
                    cv.put("favourite", favouriteOld + 1);
                    // Zero after the lookup means no row exists yet, so insert; otherwise rewrite
                    // the existing row by its key.
                    if (favouriteOld == 0) {
                        mDatabaseHelper.getWritableDatabase().insert("FAVOURITE_INFO", null, cv);
                    } else {
                        mDatabaseHelper.getWritableDatabase().update("FAVOURITE_INFO", cv,
                                "_id = ?", new String[]{id});
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Trims the ranked list before recording a use. Entries at indexes 11 and above are deleted,
     * so with 14 favourites the ones at 11, 12 and 13 go. An entry whose channel ID matches the
     * one being recorded is kept.
     */
    public void updateFavourite(EpgInfo info) {
        List<EpgInfo> epgInfos = getFavourites();
        for (int i = 0; i < epgInfos.size(); i++) {
            // i > 10 keeps indexes 0 through 10, that is, the eleven highest counts.
            if (i > 10) {
                EpgInfo epgInfo = epgInfos.get(i);
                if (epgInfo.getChannelInfo().getChannelID() != info.getChannelInfo().getChannelID()) {
                    deleteFavourite(epgInfo);
                }
            }
        }
        // Passing 0 makes the worker look up the current count itself.
        updateFavourite(info, 0);
    }
}
