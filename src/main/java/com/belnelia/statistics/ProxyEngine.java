/*
 * Tracks how long live or time-shifted channels are watched and turns that into stored records and
 * periodic reports. The public calls only measure uptime and post messages to a handler on the
 * main looper. That handler does all reading and writing of the single record cached in SPUtil
 * under "event_live". On a switch, the handler reports and deletes any cached record. After the
 * minimum watch time it stores the new channel's record and adds to its duration every interval,
 * while a separate timer reports the running watch time. A pause cancels both timers and leaves
 * the record cached for the next switch to report.
 */
package com.belnelia.statistics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelia.base.util.SPUtil;
import com.belnelia.statistics.business.SwitchTVContent;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.utils.LogUtil;
import com.belnelia.tvliveremote.utils.StatisticsUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ProxyEngine {
    private static final String TAG = "ProxyEngine";

    /**
     * Page name stamped onto a record when MSG_RECORDE first stores it; nothing in this class
     * changes it.
     */
    private String lastPageName = "player";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the timing fields below.
     */
    private static ProxyEngine ourInstance = new ProxyEngine();

    public static ProxyEngine getInstance() {
        return ourInstance;
    }

    private ProxyEngine() {

    }

    /**
     * Uptime in milliseconds of the last onResume; onPause caps the channel duration by the time
     * elapsed since this.
     */
    private long startTime = 0;

    //切台时间
    private long channelStartTime = 0;

    /**
     * Only marks the start of the foreground period; channel timing does not restart here and
     * waits for the next onSwitchTV.
     */
    public void onResume(Context context) {
        try {
            LogUtil.d(TAG, "onResume");
            startTime = SystemClock.uptimeMillis();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Measures how long the current channel has been watched, in whole seconds, and posts it for
     * MSG_PAUSE to merge into the cached record.
     */
    public void onPause(Context context) {
        LogUtil.d(TAG, "onPause");
        try {
            long totalTime = SystemClock.uptimeMillis() - startTime;
            SwitchTVContent switchTVContent = new SwitchTVContent();
            // If no channel has started since the last pause, channelStartTime is 0 and this is
            // the whole uptime in seconds; the cap below reduces it to the time since onResume.
            switchTVContent.setDurationTime((SystemClock.uptimeMillis() - channelStartTime) / UNIT_SECONDS);
            // Example: resumed 90 s ago with the channel switched 40 s ago gives 40; with
            // channelStartTime 0 and an uptime of 5000 s, 5000 is capped to 90.
            if (totalTime / UNIT_SECONDS < switchTVContent.getDurationTime()) {
                switchTVContent.setDurationTime(totalTime / UNIT_SECONDS);
            }
            // Drops an earlier pause that has not been handled yet, so only the latest measurement
            // is merged.
            handler.removeMessages(MSG_PAUSE);
            Message message = new Message();
            message.what = MSG_PAUSE;
            message.obj = switchTVContent;
            handler.sendMessage(message);

            // Zero marks that no channel is being timed, so a following onSwitchTV reports a
            // previous-channel duration of 0.
            channelStartTime = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Called when a channel starts playing. It builds the switch event for the new channel but
     * stores in it the seconds spent on the previous channel, which MSG_SWITCH uses to finish the
     * old record before timing the new one. The startTime parameter shadows the field of the same
     * name.
     */
    public void onSwitchTV(Context context, String channelId, String channelCode, String channelName, long startTime) {
        try {
            StatisticalInfo.EventInfo<SwitchTVContent> switchTVContentEvent = new StatisticalInfo.EventInfo<>();
            SwitchTVContent switchTVContent = new SwitchTVContent();
            switchTVContent.setProgramName(channelName);
            switchTVContent.setChannelCode(channelCode);
            switchTVContent.setChannelID(channelId);
            // A start time of zero means live playback; any other value is treated as time-shift.
            if (startTime == 0) {
                //直播
                switchTVContent.setType("3");
                switchTVContentEvent.setTag("live");
            } else {
                //时移
                switchTVContent.setType("4");
                switchTVContentEvent.setTag("timeshift");
            }
            // Example: a previous channel started 125 s ago gives 125; after onPause, or on the
            // first switch, the field is 0 and the duration is 0.
            if (channelStartTime == 0) {
                switchTVContent.setDurationTime(0);
            } else {
                switchTVContent.setDurationTime((SystemClock.uptimeMillis() - channelStartTime) / UNIT_SECONDS);
            }
            switchTVContentEvent.setContent(switchTVContent);

            // Only the newest unhandled switch is kept; an older queued one is discarded with its
            // duration.
            handler.removeMessages(MSG_SWITCH);
            Message message = new Message();
            message.what = MSG_SWITCH;
            message.obj = switchTVContentEvent;
            handler.sendMessage(message);


            // Timing for the new channel starts only after the message is posted, so the duration
            // above still refers to the previous channel.
            channelStartTime = SystemClock.uptimeMillis();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

    }

    ////////////////////////直播记录//////////////////////////////////////////////////////
    private static final String LIVE_INFO_RECORDE_KEY = "event_live";
    /**
     * SPUtil keys for the three adjustable periods; each stored value is in seconds.
     */
    private static final String LIVE_RECORDE_INTERVAL_TIME_KEY = "live_recorde_interval_time";
    private static final String MIN_LIVE_RECORD_TIME_KEY = "min_live_record_time";
    private static final String INTERVALONTIME_KEY = "intervalOnTime";

    /**
     * Handler message codes: channel switch, periodic record update, pause, and periodic on-time
     * report.
     */
    private static final int MSG_SWITCH = 1;
    private static final int MSG_RECORDE = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_REPORTONTIME = 4;

    private static final int MIN_LIVE_RECORD_TIME = 60;//至少观看多少秒才记录

    private static final int LIVE_RECORDE_INTERVAL_TIME = 180;//单位:秒

    /**
     * Default period, in seconds, between on-time reports of the running watch time.
     */
    private static final int INTERVALONTIME = 300;

    private static final int UNIT_SECONDS = 1000;//单位:毫秒


    /**
     * Values below MIN_LIVE_RECORD_TIME (60) are ignored; for example, 30 leaves the stored value
     * or the default of 180 in place.
     */
    public void setLiveRecordeIntervalTime(int liveRecordeIntervalTime) {
        if (liveRecordeIntervalTime >= MIN_LIVE_RECORD_TIME) {
            SPUtil.putInt(LIVE_RECORDE_INTERVAL_TIME_KEY, liveRecordeIntervalTime);
        }
    }

    /**
     * Falls back to 180 seconds when nothing has been stored.
     */
    public int getLiveRecordeIntervalTime() {
        return SPUtil.getInt(LIVE_RECORDE_INTERVAL_TIME_KEY, LIVE_RECORDE_INTERVAL_TIME);
    }

    /**
     * Same lower bound of 60 seconds as the interval setter; smaller values are dropped without
     * notice.
     */
    public void setMinLiveRecordTime(int minLiveRecordTime) {
        if (minLiveRecordTime >= MIN_LIVE_RECORD_TIME) {
            SPUtil.putInt(MIN_LIVE_RECORD_TIME_KEY, minLiveRecordTime);
        }

    }

    public int getMinLiveRecordTime() {
        return SPUtil.getInt(MIN_LIVE_RECORD_TIME_KEY, MIN_LIVE_RECORD_TIME);
    }

    /**
     * Also bounded below by 60 seconds, although the default is 300.
     */
    public void setIntervalOnTime(int intervalOnTime) {
        if (intervalOnTime >= MIN_LIVE_RECORD_TIME) {
            SPUtil.putInt(INTERVALONTIME_KEY, intervalOnTime);
        }
    }

    public int getIntervalOnTime() {
        return SPUtil.getInt(INTERVALONTIME_KEY, INTERVALONTIME);
    }

    /**
     * Runs on the main looper, so the cases below run one at a time against the cached record.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Finishes the cached record and starts timing the new channel.
                case MSG_SWITCH: {
                    try {
                        // The cached record, if any, was written by MSG_RECORDE or MSG_PAUSE for a
                        // channel watched earlier.
                        String eventRecord = SPUtil.getString(LIVE_INFO_RECORDE_KEY, "");
                        StatisticalInfo.EventInfo<SwitchTVContent> event = (StatisticalInfo.EventInfo<SwitchTVContent>) msg.obj;
                        if (event != null) {
                            SwitchTVContent switchTVContent = event.getContent();
                            if (switchTVContent != null) {


                                if (!TextUtils.isEmpty(eventRecord)) {
                                    Type objectType = new TypeToken<StatisticalInfo.EventInfo<SwitchTVContent>>() {
                                    }.getType();
                                    StatisticalInfo.EventInfo<SwitchTVContent> cacheEvent = new Gson().fromJson(eventRecord, objectType);
                                    if (cacheEvent != null) {

                                        SwitchTVContent recordContent = cacheEvent.getContent();
                                        if (recordContent != null) {

                                            // Only a measured stay of at least the minimum watch
                                            // time overwrites the cached duration and timestamp;
                                            // otherwise the cached values are reported as they
                                            // are.
                                            if (switchTVContent.getDurationTime() >= getMinLiveRecordTime()) {
                                                recordContent.setDurationTime(switchTVContent.getDurationTime());

                                                String time = getStringTime();
                                                if (!TextUtils.isEmpty(time)) {
                                                    cacheEvent.setTime(time);
                                                }
                                            }
                                            cacheEvent.setContent(recordContent);

                                            // The record is reported once and then removed, so the
                                            // next switch does not report it again.
                                            StatisticsUtil.reportSwitchTV(cacheEvent);
                                            SPUtil.remove(LIVE_INFO_RECORDE_KEY);
                                        }
                                    }
                                }

                                Message message = new Message();

                                // The new channel's content starts at the minimum watch time,
                                // which is its true value when the delayed messages below first
                                // fire.
                                switchTVContent.setDurationTime(getMinLiveRecordTime());
                                event.setContent(switchTVContent);

                                message.what = MSG_RECORDE;
                                message.obj = event;
                                // Clears every pending MSG_RECORDE, both the first save and the
                                // periodic updates, before this channel's first save is scheduled.
                                handler.removeMessages(MSG_RECORDE);
                                //60秒之后开始记录，避免状态一上机
                                handler.sendMessageDelayed(message, getMinLiveRecordTime() * UNIT_SECONDS);

                                // This message carries the same content object as the event above,
                                // so changes MSG_RECORDE makes to it, such as the page name, can
                                // also reach the on-time report.
                                Message message1 = new Message();
                                message1.what = MSG_REPORTONTIME;
                                message1.obj = switchTVContent;
                                handler.removeMessages(MSG_REPORTONTIME);
                                //60秒之后开始记录，避免状态一上机
                                handler.sendMessageDelayed(message1, getMinLiveRecordTime() * UNIT_SECONDS);
                            }
                        }

                    } catch (Exception e) {
                        // Any failure, such as unparsable cached JSON, discards the cached record
                        // so the next message starts without it.
                        SPUtil.remove(LIVE_INFO_RECORDE_KEY);
                    }
                    break;
                }

                // Saves the record for the current channel. The first message carries the event
                // and stores it; later empty messages add one interval to the stored duration.
                case MSG_RECORDE: {
                    try {
                        String eventRecord = SPUtil.getString(LIVE_INFO_RECORDE_KEY, "");
                        StatisticalInfo.EventInfo<SwitchTVContent> event = (StatisticalInfo.EventInfo<SwitchTVContent>) msg.obj;

                        // Empty periodic message: if nothing is cached, the empty JSON parses to
                        // null and nothing is written.
                        if (event == null) {
                            Type objectType = new TypeToken<StatisticalInfo.EventInfo<SwitchTVContent>>() {
                            }.getType();
                            StatisticalInfo.EventInfo<SwitchTVContent> cacheEvent = new Gson().fromJson(eventRecord, objectType);
                            if (cacheEvent != null) {
                                SwitchTVContent recordContent = cacheEvent.getContent();
                                if (recordContent != null) {


                                    // Example with the defaults of 60 and 180: the stored value is
                                    // 60 at 60 s, then 240 at 240 s and 420 at 420 s, so it lags
                                    // real watch time by less than one interval.
                                    recordContent.setDurationTime(recordContent.getDurationTime() + getLiveRecordeIntervalTime());
                                    String time = getStringTime();
                                    if (!TextUtils.isEmpty(time)) {
                                        cacheEvent.setTime(time);
                                        cacheEvent.setContent(recordContent);
                                        SPUtil.putString(LIVE_INFO_RECORDE_KEY, new Gson().toJson(cacheEvent));
                                    }
                                }
                            }
                        } else {
                            // First save after the minimum watch time; MSG_SWITCH has already set
                            // the content's duration to that minimum.
                            String time = getStringTime();
                            SwitchTVContent switchTVContent = event.getContent();
                            switchTVContent.setPage(lastPageName);
                            // When the clock reads before the base date nothing is saved, but the
                            // periodic updates below still start.
                            if (!TextUtils.isEmpty(time)) {
                                event.setTime(time);
                                SPUtil.putString(LIVE_INFO_RECORDE_KEY, new Gson().toJson(event));
                            }
                        }

                        // Reschedules an empty message, so from now on the handler works from the
                        // stored JSON rather than the in-memory event.
                        handler.removeMessages(MSG_RECORDE);
                        handler.sendEmptyMessageDelayed(MSG_RECORDE, getLiveRecordeIntervalTime() * UNIT_SECONDS);

                    } catch (Exception e) {
                        SPUtil.remove(LIVE_INFO_RECORDE_KEY);
                    }
                    break;
                }

                // Merges the final measured duration into the cached record and stops all timers;
                // the record stays cached for the next switch to report.
                case MSG_PAUSE: {
                    try {
                        // Cancels pending work for the current channel so no update runs after the
                        // pause.
                        handler.removeMessages(MSG_SWITCH);
                        handler.removeMessages(MSG_RECORDE);
                        handler.removeMessages(MSG_REPORTONTIME);

                        String eventRecord = SPUtil.getString(LIVE_INFO_RECORDE_KEY, "");
                        SwitchTVContent switchTVContent = (SwitchTVContent) msg.obj;
                        if (switchTVContent != null) {

                            if (!TextUtils.isEmpty(eventRecord)) {
                                Type objectType = new TypeToken<StatisticalInfo.EventInfo<SwitchTVContent>>() {
                                }.getType();
                                StatisticalInfo.EventInfo<SwitchTVContent> cacheEvent = new Gson().fromJson(eventRecord, objectType);
                                if (cacheEvent != null) {
                                    SwitchTVContent recordContent = cacheEvent.getContent();
                                    if (recordContent != null) {
                                        // The stored figure grows only in interval steps, so the
                                        // measured value replaces it only when larger: a stored
                                        // 240 with 300 measured seconds becomes 300, while 200
                                        // measured leaves 240.
                                        if (switchTVContent.getDurationTime() > recordContent.getDurationTime()) {
                                            //app退出的时候，时间可能没那么准确
                                            recordContent.setDurationTime(switchTVContent.getDurationTime());
                                            cacheEvent.setContent(recordContent);

                                            String time = getStringTime();
                                            if (!TextUtils.isEmpty(time)) {
                                                cacheEvent.setTime(time);
                                                SPUtil.putString(LIVE_INFO_RECORDE_KEY, new Gson().toJson(cacheEvent));
                                            }
                                        }
                                    }
                                }

                            }
                        }

                    } catch (Exception e) {
                        SPUtil.remove(LIVE_INFO_RECORDE_KEY);
                    }
                    break;
                }

                // Reports the running watch time, then schedules the next report with the duration
                // increased by one on-time interval.
                case MSG_REPORTONTIME: {
                    try {
                        // Clears any other queued report so only one chain of reports continues.
                        handler.removeMessages(MSG_REPORTONTIME);
                        SwitchTVContent switchTVContent = (SwitchTVContent) msg.obj;
                        if (switchTVContent != null) {

                            StatisticsUtil.reportLiveOnTime(switchTVContent);

                            // A copy is sent on instead of the reported object, so this handler
                            // does not change the content passed to reportLiveOnTime afterwards.
                            SwitchTVContent content = new SwitchTVContent();
                            // Example with a minimum of 60 and an interval of 300: reports carry
                            // 60, 360 and 660 seconds, each 300 s apart.
                            content.setDurationTime(switchTVContent.getDurationTime() + getIntervalOnTime());
                            content.setPage(switchTVContent.getPage());
                            content.setType(switchTVContent.getType());
                            content.setChannelID(switchTVContent.getChannelID());
                            content.setChannelCode(switchTVContent.getChannelCode());
                            content.setProgramName(switchTVContent.getProgramName());

                            Message message = new Message();
                            message.what = MSG_REPORTONTIME;
                            message.obj = content;
                            handler.sendMessageDelayed(message, getIntervalOnTime() * UNIT_SECONDS);
                        }

                    } catch (Exception e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                    break;
                }
            }
        }
    };


    /**
     * Returns the current wall-clock time with milliseconds, or an empty string when the clock
     * reads earlier than StatisticsUtil.baseDate; each caller here skips setting the time on an
     * empty result.
     */
    public String getStringTime() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String s = "";
        if (date.before(StatisticsUtil.baseDate)) {
            LogUtil.d(TAG, "rtc error");
        } else {
            s = sdf.format(date);
        }
        return s;
    }
}
