package com.belnelia.statistics.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belnelia.statistics.constant.Constants;
import com.belnelia.statistics.database.EventDatabaseHelper;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.net.NetReport;
import com.belnelia.statistics.provider.EventProvider;
import com.belnelia.statistics.utils.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports the stored events in batches, following the collection strategy:
 * <ul>
 * <li>number: a batch is sent as soon as this many events wait, and holds at most this many
 * (and at most MAX_REPORT_COUNT);</li>
 * <li>interval (minutes): every interval, whatever waits is sent, however few;</li>
 * <li>duration (minutes): after a failed batch, nothing is sent for this long;</li>
 * <li>updateTime (minutes): how often ConfigThread asks for the config again.</li>
 * </ul>
 * Events reported "now" (onEvents, immediate events) are sent at once, whatever their number.
 * A batch is marked reporting while it is sent, then reported (deleted before the next batch) or,
 * on failure, unreported again.
 */
public class ReportThread extends HandlerThread implements Observer {
    private static final String TAG = "ReportThread";

    private static final int MSG_REPORT = 1;
    private static final int MSG_INTERVAL = 2;

    private static ReportThread sInstance;

    /** The strategy by Constants.EXTRA_* name; kept when the thread is restarted. */
    private static final Map<String, Integer> sConfig = new ConcurrentHashMap<>();

    private final Context mContext;
    private Handler mHandler;
    private long mNextTryTime;

    private ReportThread(Context context) {
        super(TAG);
        mContext = context;
    }

    public static synchronized ReportThread getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReportThread(context);
            sInstance.start();
            sInstance.init();
        }
        return sInstance;
    }

    /** A strategy value; def until the config sets it. */
    public static int getConfig(String name, int def) {
        Integer value = sConfig.get(name);
        return value == null ? def : value;
    }

    private void init() {
        mHandler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_REPORT:
                        report(Boolean.TRUE.equals(msg.obj));
                        break;
                    case MSG_INTERVAL:
                        report(true);
                        scheduleInterval();
                        break;
                }
            }
        };
        EventProvider.getInstance(mContext).addObserver(this);
        scheduleInterval();
        mHandler.sendEmptyMessage(MSG_REPORT);
    }

    public void updateConfig(String name, int value) {
        LogUtil.d(TAG, "updateConfig " + name + " = " + value);
        sConfig.put(name, value);
        if (Constants.EXTRA_INTERVAL.equals(name)) {
            scheduleInterval();
        } else if (Constants.EXTRA_NUMBER.equals(name)) {
            mHandler.sendEmptyMessage(MSG_REPORT);
        }
    }

    @Override
    public boolean quit() {
        EventProvider.getInstance(mContext).deleteObserver(this);
        synchronized (ReportThread.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        return super.quit();
    }

    /** EventProvider changed; the argument tells whether the events are to be sent now. */
    @Override
    public void update(Observable observable, Object noDelay) {
        Message.obtain(mHandler, MSG_REPORT, noDelay).sendToTarget();
    }

    private void scheduleInterval() {
        int minutes = Math.max(1, getConfig(Constants.EXTRA_INTERVAL, Constants.EXTRA_INTERVAL_DEFAULT));
        mHandler.removeMessages(MSG_INTERVAL);
        mHandler.sendEmptyMessageDelayed(MSG_INTERVAL, (long) minutes * Constants.ONE_MINUTE);
    }

    /** Sends batches while a full one waits, or, when all is true, while any event waits. */
    private void report(boolean all) {
        EventProvider provider = EventProvider.getInstance(mContext);
        NetReport netReport = NetReport.getInstance(mContext);
        int number = Math.max(1, Math.min(Constants.MAX_REPORT_COUNT,
                getConfig(Constants.EXTRA_NUMBER, Constants.EXTRA_NUMBER_DEFAULT)));
        while (provider.getCount() > 0 && (all || provider.getCount() >= number)) {
            if (SystemClock.uptimeMillis() < mNextTryTime || TextUtils.isEmpty(netReport.getReportUrl())) {
                return;
            }
            provider.deleteAllReported();
            List<StatisticalInfo.EventInfo> batch = provider.queryRaw(number);
            provider.update(batch, EventDatabaseHelper.VALUE_REPORTING);
            boolean reported = netReport.report(DataManager.obtainReportData(batch));
            LogUtil.d(TAG, "batch of " + batch.size() + (reported ? " reported" : " failed"));
            provider.update(batch, reported ? EventDatabaseHelper.VALUE_REPORTED : EventDatabaseHelper.VALUE_UNREPORTED);
            if (!reported) {
                int minutes = getConfig(Constants.EXTRA_DURATION, Constants.EXTRA_DURATION_DEFAULT);
                mNextTryTime = SystemClock.uptimeMillis() + (long) minutes * Constants.ONE_MINUTE;
                return;
            }
        }
    }
}
