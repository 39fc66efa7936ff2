/*
 * Static helpers that convert between epoch seconds or milliseconds, Date objects and formatted
 * date strings, and that compute durations, progress percentages, relative-time labels and lists
 * of days around the current moment. Each call builds its own SimpleDateFormat or Calendar in the
 * JVM default time zone, so no state is shared between calls. Most parsing helpers report failure
 * through a sentinel value such as -1, 0 or an empty string instead of throwing. getNumDaysAgoFlag
 * chains getDateDD, getDateTimeDD, secondsToDateWithoutTime and getDateTimeMM to build its result.
 */
package com.belnelia.base.util;

import com.belnelia.nmagent.util.SKTextUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class SKTimeUtils {
    /**
     * Multiplies seconds by 1000 to get epoch milliseconds and formats them as yyyy-MM-dd HH:mm:ss
     * in the default zone. For example, 0 gives 1970-01-01 00:00:00 when that zone is UTC. Inputs
     * above about 9.2e15 seconds overflow the multiplication.
     */
    public static String secondsToData(long seconds) {
        GregorianCalendar gc = new GregorianCalendar();
        long millis = seconds * 1000;
        gc.setTimeInMillis(millis);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(gc.getTime());
    }

    /**
     * Does the same conversion as secondsToData, but puts the Chinese year, month and day markers
     * between the date fields.
     */
    public static String secondsToData2(long seconds) {
        GregorianCalendar gc = new GregorianCalendar();
        long millis = seconds * 1000;
        gc.setTimeInMillis(millis);

        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        return format.format(gc.getTime());
    }


    /**
     * Keeps only the calendar date of the instant; the time of day is dropped.
     */
    public static String secondsToDateWithoutTime(long seconds) {
        GregorianCalendar gc = new GregorianCalendar();
        long millis = seconds * 1000;
        gc.setTimeInMillis(millis);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(gc.getTime());
    }

    /**
     * Gives month and day with no year, so the same date in different years produces the same
     * string.
     */
    public static String secondsToMMddDateWithoutTime(long seconds) {
        GregorianCalendar gc = new GregorianCalendar();
        long millis = seconds * 1000;
        gc.setTimeInMillis(millis);

        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        return format.format(gc.getTime());
    }


    /**
     * Splits the count by integer division and pads each part below 10 with one zero. For example,
     * 3725 gives hour 1, min 2 and sec 5, which prints as 01:02:05. Hours are not wrapped at 24,
     * so 90000 gives 25:00:00.
     */
    public static String convertTime(long second) {
        String time = "";

        long hour = second / 60 / 60;
        long min = (second - hour * 60 * 60) / 60;
        long sec = second - hour * 60 * 60 - min * 60;

        if (hour < 10) {
            time += "0" + hour + ":";
        } else {
            time += "" + hour + ":";
        }

        if (min < 10) {
            time += "0" + min + ":";
        } else {
            time += "" + min + ":";
        }

        if (sec < 10)
            time += "0" + sec;
        else
            time += "" + sec;

        return time;

    }

    /**
     * Uses the same split as convertTime but omits the hour part. For example, 3725 gives 02:05,
     * so whole hours do not appear in the output.
     */
    public static String convertSubTime(long second) {
        String time = "";

        long hour = second / 60 / 60;
        long min = (second - hour * 60 * 60) / 60;
        long sec = second - hour * 60 * 60 - min * 60;

        if (min < 10) {
            time += "0" + min + ":";
        } else {
            time += "" + min + ":";
        }

        if (sec < 10)
            time += "0" + sec;
        else
            time += "" + sec;

        return time;

    }

    /**
     * Calls getTime on the argument, so a null date throws NullPointerException.
     */
    public static String getDateSS(Date date) {
        long datess = date.getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateformat.format(new Date(datess));
    }

    public static String getDateDD(Date date) {
        long datess = date.getTime();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        return dateformat.format(new Date(datess));
    }


    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Formats today's date with a trailing space and appends midnight, giving the first second of
     * the current local day.
     */
    public static String getCurrentDateDayBegin() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str + "00:00:00";
    }

    /**
     * Gives the last whole second of the current local day in the same layout as
     * getCurrentDateDayBegin.
     */
    public static String getCurrentDateDayEnd() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str + "23:59:59";
    }

    public static String getCurrentDateForChinese() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * Returns epoch milliseconds, or -1 when SKTextUtil.isNull flags the input or when parsing
     * throws ParseException.
     */
    public static long getDateTime(String dateString) {
        long time = -1;
        if (!SKTextUtil.isNull(dateString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dt2 = null;
            try {
                dt2 = sdf.parse(dateString);
                time = dt2.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    //精确到分钟
    public static long getDateTimeMM(String dateString) {
        // The pattern has no seconds field, so a successful parse gives the start of the named
        // minute; failures return -1.
        long time = -1;
        if (!SKTextUtil.isNull(dateString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dt2 = null;
            try {
                dt2 = sdf.parse(dateString);
                time = dt2.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    public static long getDateTimeDD(String dateString) {
        // A successful parse gives local midnight of that date; failures return -1.
        long time = -1;
        if (!SKTextUtil.isNull(dateString)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dt2 = null;
            try {
                dt2 = sdf.parse(dateString);
                time = dt2.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Finds the first colon and takes the two characters before it and the two after it, so
     * 2020-01-02 13:45:30 yields 13:45. A colon at index 1, or fewer than two characters after it,
     * makes substring throw; the catch then leaves the empty string.
     */
    public static String getTimeFromDate(String detail) {
        String retStr = "";
        if (!SKTextUtil.isNull(detail)) {
            int index = detail.indexOf(":");
            if (index > 0) {
                try {
                    int i = index - 2;
                    int i1 = index + 3;
                    retStr = detail.substring(i, i1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return retStr;
    }

    /**
     * 根据开始结束时间戳算百分比
     *
     * @param beginTime
     * @param endTime
     * @return
     */
    public static int getPercent(String beginTime, String endTime) {
        // Expresses the time elapsed since beginTime as a percentage of the begin-to-end span,
        // with both times converted by SKDateUtil.dealTimeToMillis. The divisor starts at 1 and is
        // forced back to 1 when the span is not positive, which avoids division by zero. For a 100
        // s span with 25 s elapsed, the result is 25. There is no upper clamp, so the result
        // exceeds 100 once the end has passed.
        long currentTimeMills = System.currentTimeMillis();
        long dCurrentTime = 0;
        long dEndTime = 1;
        if (!SKTextUtil.isNull(beginTime)) {
            long beginTimeMills = SKDateUtil.dealTimeToMillis(beginTime);
            dCurrentTime = currentTimeMills - beginTimeMills;
            if (!SKTextUtil.isNull(endTime)) {
                long endTimeMills = SKDateUtil.dealTimeToMillis(endTime);
                dEndTime = endTimeMills - beginTimeMills;
            }
            if (dCurrentTime < 0) {
                dCurrentTime = 0;
            }

            if (dEndTime <= 0) {
                dEndTime = 1;
            }
        }
        return (int) (dCurrentTime * 100 / dEndTime);
    }


    /**
     * Builds beginData calendars for the days before today, then one for today, then endData for
     * the days after it, each at the current time of day. For example, getTime(2, 1) gives day-2,
     * day-1, today and day+1. Day values below 1 or past the end of the month roll into the
     * neighbouring month because default calendars are lenient.
     */
    public static List<Calendar> getTime(int beginData, int endData) {

        long curTimeMills = System.currentTimeMillis();
        List<Calendar> titles = new ArrayList<Calendar>();
        int mCurrentDay;
        for (int i = beginData; i > 0; i--) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(curTimeMills);
            mCurrentDay = c.get(Calendar.DATE);
            c.set(Calendar.DATE, mCurrentDay - i);
            titles.add(c);
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(curTimeMills);
        mCurrentDay = c.get(Calendar.DATE);
        c.set(Calendar.DATE, mCurrentDay);
        titles.add(c);

        for (int i = 0; i < endData; i++) {
            Calendar c2 = Calendar.getInstance();
            c2.setTimeInMillis(curTimeMills);
            mCurrentDay = c2.get(Calendar.DATE);
            c2.set(Calendar.DATE, mCurrentDay + i + 1);
            titles.add(c2);
        }

        return titles;
    }


    /**
     * 根据开始与结束时间，算时长,单位是秒
     *
     * @param bTime MM-dd-yyyy HH:mm:ss
     * @param eTime
     * @return
     */
    public static long getDuration(String bTime, String eTime) {
        // Parses both strings as MM-dd-yyyy HH:mm:ss and returns whole seconds from bTime to
        // eTime. It returns -1 when eTime is earlier or when any exception occurs, including null
        // input, because the catch block swallows it.
        long duration = -1;
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        try {
            long b = sdf.parse(bTime).getTime();
            long e = sdf.parse(eTime).getTime();
            if (b <= e) {
                duration = (e - b) / 1000;
            }
        } catch (Exception e) {
        }
        return duration;
    }

    /**
     * 占活动信息停留时间
     *
     * @param bTime
     * @param eTime
     * @return
     */
    public static long getEventDuration(long bTime, long eTime) {
        // Converts the millisecond gap to seconds and caps it at 14400; a negative gap is returned
        // unchanged.
        long duration = (eTime - bTime) / 1000;
        if (duration > 4 * 60 * 60) {
            //超过4小时按4小时计
            duration = 4 * 60 * 60;
        }
        return duration;
    }

    /**
     * 获取相对时间显示
     *
     * @param time
     * @return
     */
    public static String getShowTime(String time) {
        // Sorts the age of the time into bands: a future time or one under 60 s gives 刚刚, then
        // whole minutes, whole hours, whole days below three days, and finally the first ten
        // characters of the input. For example, an age of 5400 s gives 1小时前. A parse failure
        // leaves the empty string.
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = "";
        try {
            Date begin = dfs.parse(time);
            long mCurrTime = System.currentTimeMillis();
            long duration = (mCurrTime - begin.getTime()) / 1000;
            if (duration < 0) {
                s = "刚刚";
            } else if (duration >= 0 && duration < 60) {
                s = "刚刚";
            } else if (duration < 60 * 60) {
                s = duration / 60 + "分钟前";
            } else if (duration < 60 * 60 * 24) {
                s = duration / 3600 + "小时前";
            } else if (duration < 60 * 60 * 24 * 3) {
                s = duration / 3600 / 24 + "天前";
            } else if (duration >= 60 * 60 * 24 * 3) {
                s = time.substring(0, 10);
            }
        } catch (Exception e) {

        }
        return s;
    }

    /**
     * The Long argument is unboxed, so null throws NullPointerException.
     */
    public static String getTimeStr(Long time){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(time);
        String str = formatter.format(curDate);
        return str;

    }

    /**
     * 两个时间相减，单位是秒
     *
     * @param sTime
     * @param eTime
     * @return
     */
    public static long getSubtract(String sTime, String eTime) {
        // Unlike getDuration, this subtracts eTime from sTime and keeps negative results. Any
        // exception returns -1, which is the same value a real difference of minus one second
        // produces.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
        long subtract = -1;
        try {
            long b = sdf.parse(sTime).getTime();
            long e = sdf.parse(eTime).getTime();
            subtract = (b - e) / 1000;
        } catch (Exception e) {
        }
        return subtract;
    }

    /***
     * @return 时间戳  毫秒
     */
    public static long timeToMillionSeconds(String dateString) {
        // Returns epoch milliseconds through a Calendar; null-like or unparsable input gives 0,
        // not the -1 that getDateTime returns.
        long result = 0;
        if (!SKTextUtil.isNull(dateString)) {
            try {

                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date;
                date = sdf.parse(dateString);
                calendar.setTime(date);
                return calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * 用于计算单位天数的timemillis
     *
     * @param days 多少天前
     * @return
     */
    public static long getNumDaysAgoFlag(int days) {
        // Gets today's local midnight by formatting and reparsing today's date, then subtracts
        // days whole 24-hour periods; 24L keeps the product in long arithmetic. It then reformats
        // that date, appends 06:59 and parses the result. For days 7, it returns 06:59 local time
        // seven days back.
        long today = getDateTimeDD(getDateDD(new Date()));
        long sevenMillis = today - (days * 24L * 60 * 60 * 1000);
        String sevenDate = secondsToDateWithoutTime(sevenMillis / 1000);
        String sevenDateFlag = sevenDate + " 06:59";
        long flag = getDateTimeMM(sevenDateFlag);
        return flag;
    }


    /**
     * Compares the first ten characters of endTime with today's yyyy-MM-dd. A null endTime, or one
     * shorter than ten characters, throws.
     */
    public static boolean isNow(String endTime) {
        Date now = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String nowDay = sf.format(now);
        String day = endTime.substring(0, 10);
        return day.equals(nowDay) ? true : false;
    }


    /**
     * Returns true when now lies strictly between the two times or equals beginDate exactly.
     * Because && binds tighter than ||, the equality test applies on its own. Equality with
     * endDate gives false, and a ParseException leaves false.
     */
    public static boolean isNowTime(String beginDatestr, String endDateStr) {
        boolean isNowDate = false;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date now = new Date();

            Date beginDate = sf.parse(beginDatestr);
            Date endDate = sf.parse(endDateStr);

            if (now.after(beginDate) && now.before(endDate) || now.equals(beginDate)) {
                isNowDate = true;
            } else {
                isNowDate = false;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isNowDate;
    }


}
