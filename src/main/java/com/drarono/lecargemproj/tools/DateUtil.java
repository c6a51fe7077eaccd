/*
 * Converts between date strings, Date objects and epoch milliseconds, and builds relative display
 * labels such as "N分钟前" (N minutes ago). Every formatter is a new SimpleDateFormat in the default
 * locale and time zone, created inside the call, so no parser state is shared between methods.
 * Parse failures are printed and turned into null, 0, false or an empty string depending on the
 * method, so callers must check for those values. getDifferenceDate builds on getFormateDate and
 * getDayTime, getSimpleDate on the private midnight helpers, and getListviewHeaderDate on
 * getPostTimeShow and parseInterval.
 */
package com.drarono.lecargemproj.tools;

import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * Cuts an ISO-like stamp at 'T' and drops everything from the first '.', so
     * "2015-03-02T10:20:30.123" becomes "2015-03-02 10:20:30"; a 'T' with no '.' keeps the whole
     * time part.
     */
    public static String String2Date(String s) {
        // s must be non-null, and a string without 'T' comes back unchanged.
        if(s.indexOf("T")!=-1)
        {
            String s1 = s.substring(0,s.indexOf("T"));
            String s2 = s.substring(s.indexOf("T")+1,s.indexOf(".")!=-1?s.indexOf("."):s.length());
            return s1+" "+s2;
        }
        else
            return s;
    }

    /**
     * Returns null when dateString does not match format; a malformed pattern throws
     * IllegalArgumentException from the SimpleDateFormat constructor instead.
     */
    public static Date getDateByFormat(String dateString, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static int getWeek() {
        Calendar now = Calendar.getInstance();
        // Calendar numbers days 1 (Sunday) to 7 (Saturday), so subtracting one gives Sunday 0,
        // Monday 1 and so on up to Saturday 6.
        int week = now.get(Calendar.DAY_OF_WEEK) - 1;
        return week;//1\2\3\4\5\6\0\

    }

    public static String getDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    public static String getOnlyDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    /**
     * Parses "yyyy-MM-dd" to local midnight in epoch ms; a failed parse returns 0, which callers
     * cannot tell apart from the epoch itself.
     */
    public static long getDate(String sdate) {
        long result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(sdate);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as getDate(String) but for "yyyy-MM-dd HH:mm:ss"; 0 again signals a failed parse.
     */
    public static long getDateTime(String sdate) {
        long result = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(sdate);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Counts whole days from now to the local midnight that starts endTime ("yyyy-MM-dd"), then
     * adjusts: a positive gap adds 2, a gap less than one day in the past gives 1, anything else
     * gives -1. Example: endTime is tomorrow and it is 15:00 today, so nowtime is 9 hours, i
     * truncates to 0 and the result is 2; at 09:00 on endTime itself nowtime is -9 hours and the
     * result is 1. An unparsable endTime makes getFormateDate return null, and getTime then throws
     * NullPointerException.
     */
    public static long getDifferenceDate(String endTime) {
        Date endTimeDate = getFormateDate(endTime);
        long nowtime = endTimeDate.getTime() - System.currentTimeMillis();

        long i = nowtime / 1000 / 60 / 60 / 24;
        if (nowtime > 0)
            i = i + 2;
        else if (-getDayTime() < nowtime && nowtime < 0)
            i = i + 1;
        else i = -1;
        return i;
    }

    /**
     * 将日期格式调整为标准格式，如2013/1/1 -> 2013-01-01格式
     */
    public static String getFormatDate(String date) {
        // Null or empty input is returned as is.
        if (date == null || date.equals("")) {
            return date;
        }
        String[] dateArr = date.split("/");
        // Fewer than three '/'-separated parts, e.g. "2013-01-01", leaves nothing to reformat.
        if (dateArr == null || dateArr.length <= 2) {
            return date;
        }
        String month = dateArr[1];
        String day = dateArr[2];
        // parseInt drops any leading zero and single digits are re-padded, so "2013/1/05" becomes
        // "2013-01-05"; a non-numeric part throws NumberFormatException.
        int mon = Integer.parseInt(month);
        int dd = Integer.parseInt(day);
        if (mon < 10) {
            month = "0" + mon;
        }
        if (dd < 10) {
            day = "0" + dd;
        }
        return dateArr[0] + "-" + month + "-" + day;
    }

    public static String getMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so March gives "2"; getCurrentMonth adds one to get the
        // calendar number.
        int month = calendar.get(Calendar.MONTH);
        return month + "";
    }

    public static int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        return month + 1;
    }

    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Builds a six-digit yyyyMM key, e.g. March 2015 gives "201503".
     */
    public static String getApplyMonth() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) {
            return year + "0" + month;
        } else {
            return year + "" + month;
        }
    }

    /**
     * Returns a local-midnight Date for "yyyy-MM-dd", or null if parsing fails.
     */
    public static Date getFormateDate(String sdate) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf.parse(sdate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Milliseconds in one day (24 * 60 * 60 * 1000).
     */
    public static long getDayTime() {
        return 86400000L;
    }

    /**
     * True until 12:00:00 on the 26th of the current month in the default time zone, so days 1 to
     * 25 and the morning of the 26th give true and the rest of the month gives false. The
     * milliseconds field of admissionTime keeps its current value.
     */
    public static boolean isCurrentTimeBeforeConfigedUpdateTime() {
        Calendar currentTime = Calendar.getInstance();
        Calendar admissionTime = Calendar.getInstance();
        admissionTime.set(Calendar.HOUR_OF_DAY, 12);
        admissionTime.set(Calendar.MINUTE, 0);
        admissionTime.set(Calendar.SECOND, 0);
        admissionTime.set(Calendar.DAY_OF_MONTH, 26);

        return currentTime.before(admissionTime);
    }

    /**
     * 判断日期是否超过3天
     */
    public static boolean isOverThreeDays(String datetime) {
        // Unparsable input gives false, and a null datetime throws NullPointerException at trim().
        boolean isOverThreeDays = false;
        try {
            String lastDate = datetime.trim();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long now = System.currentTimeMillis();
            long date = formatter.parse(lastDate).getTime();
            // 3 * 24 * 60 * 60 * 1000 = 259200000, which fits in an int before it is widened to
            // long.
            long days3 = 3 * 24 * 60 * 60 * 1000;
            if (now - date >= days3) {
                isOverThreeDays = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isOverThreeDays;
    }

    /**
     * 获得短时间
     */
    public static String getSimpleDate(String datetime) {
        // Unlike parseInterval, a post under 60 seconds old, or one dated in the future (negative
        // time), yields an empty string.
        String postTimeShow = "";
        try {
            String postdate = datetime.trim();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long postdatetime = formatter.parse(postdate).getTime();
            long now = System.currentTimeMillis();
            long time = now - postdatetime;

            Date date = new Date();
            // Both bounds are local midnights taken from the current clock: today's, and the one
            // 24 hours earlier.
            long today = getToday(date);
            long yesterday = getYesterToday(date);

            if (time / 1000 < 60) {
                // 一分钟以内
                return postTimeShow;
            } else if (time / 1000 / 60 < 60) {
                // 一小时以内
                postTimeShow = time / 1000 / 60 + "分钟前";
            } else if (postdatetime > today) {
                // 在今日发帖
                postTimeShow = "今日 " + postdate.substring(postdate.length() - 8, postdate.length() - 3);
            } else if (postdatetime > yesterday && postdatetime < today) {
                // The last 8 to last 3 characters cut HH:mm from the stamp, e.g. "2015-03-02
                // 10:20:30" gives "昨日 10:20" (yesterday 10:20); the "today" branch uses the same
                // cut.
                postTimeShow = "昨日 " + postdate.substring(postdate.length() - 8, postdate.length() - 3);
            } else {
                // Older posts keep only the date: dropping ":ss" and splitting at the space turns
                // "2015-03-02 10:20:30" into "2015-03-02".
                postTimeShow = postdate.substring(0, postdate.length() - 3).split(" ")[0];
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return postTimeShow;

    }

    /**
     *  获得 ListView 头部显示的时间
     */
    public static String getListviewHeaderDate(String date) {
        String postTimeShow = "";
        // Null or empty input gives ""; otherwise the trimmed "yyyy-MM-dd HH:mm:ss" value is
        // labelled through getPostTimeShow, and a parse failure also leaves "".
        if (TextUtils.isEmpty(date)) {
            return postTimeShow;
        }
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date targetDate = ft.parse(date.trim());
            postTimeShow = getPostTimeShow(targetDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return postTimeShow;
    }

    public static Date parseDate(String date) {
        Date targetDate = null;
        if (TextUtils.isEmpty(date) || date.length() < 12) {
            return targetDate;
        }
        // Removes the date-time separator at index 10, so "2015-03-02 10:20" becomes
        // "2015-03-0210:20"; parse reads only the leading match, so any trailing ":30" seconds are
        // ignored.
        String targetDateStr = date.substring(0, 10) + date.substring(11, date.length());
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        try {
            targetDate = ft.parse(targetDateStr);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return targetDate;
    }

    public static String getPostTimeShow(Date targetDate) {
        String timeShow = "";
        // A null Date maps to an empty label and never reaches parseInterval.
        timeShow = targetDate == null ? "" : parseInterval(targetDate);
        return timeShow;
    }

    private static String parseInterval(Date targetDate) {
        String ret = "";
        Date curDate = new Date();
        // Example: 90 minutes is 5400000 ms, which is past the one-hour limit but under a day, so
        // the hours truncate to 1 and the label is "1小时前". A targetDate in the future gives a
        // negative interval and lands in the first branch.
        long interval = curDate.getTime() - targetDate.getTime();
        //一分钟以内显示 刚刚
        if (interval < 60 * 1000) {
            ret = "刚刚";
        } else if (interval < 60 * 60 * 1000) {
            //小于一小时的，几分钟前
            int min = (int) (interval / 1000 / 60);
            ret = min + "分钟前";
        } else if (interval < 24 * 60 * 60 * 1000) {
            //一天之内的
            int hour = (int) (interval / 1000 / 60 / 60);
            ret = hour + "小时前";
        } else if (curDate.getYear() > targetDate.getYear()) {
            //跨年的
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // Date.getYear returns the year minus 1900, so only calendar years are compared: a
            // target two days back across New Year gets "yyyy-MM-dd".
            ret = sdf1.format(targetDate);
        } else {
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd");
            ret = sdf1.format(targetDate);
        }
        return ret;
    }

    private static long getToday(Date date) {
        Calendar todayCal = Calendar.getInstance();
        // Calendar.set with year, month, day, hour, minute and second leaves MILLISECOND
        // untouched, so the midnight value carries the current millisecond.
        todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return todayCal.getTimeInMillis();
    }

    private static long getYesterToday(Date date) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        // Steps back a fixed 86400000 ms from today's midnight, not one calendar day.
        return todayCal.getTimeInMillis() - 24 * 60 * 60 * 1000;
    }

    public static String getDateTimeString() {
        // Compact timestamp with no separators, e.g. "20150302102030".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date());
    }

    //将毫秒数格式化为 yyyy-MM-dd
    public static String getTimeString(long lTime) {
        String dateStr = "";
        DateFormat formatter;
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Formats in the default time zone, so the same lTime can give different days on devices
        // in different zones.
        dateStr = formatter.format(new Date(lTime));
        return dateStr;
    }

    public static String twoDateDistance(Date startDate,Date endDate)
    {
        // Returns null when either date is missing; a negative difference passes through.
        if(startDate == null ||endDate == null)
        {
            return null;
        }

        long timeLong = (endDate.getTime() - startDate.getTime()) / 1000;//单位：秒
        Log.d("aaa","time diff is : "+timeLong);

        // Each unit is computed independently from the whole seconds, using 365-day years and
        // 30-day months. The first unit whose count exceeds 1 wins, and a count of exactly 1 falls
        // through to the next smaller unit. Example: 400 days is 34560000 s, so year is 1 and
        // month is 13, and the label is "13月前" (13 months ago).
        long year = timeLong / (24 * 60 * 60 * 365);
        long month = timeLong / (24 * 60 * 60 * 30);
        long week = timeLong / (24 * 60 * 60 * 7);
        long day = timeLong / (24 * 60 * 60);
        long hour = timeLong / (60 * 60);
        long min = timeLong / 60;
        long second = timeLong;

        Log.d("aaa","year is : "+year);
        Log.d("aaa","month is : "+month);
        Log.d("aaa","week is : "+week);
        Log.d("aaa","day is : "+day);
        Log.d("aaa","hour is : "+hour);
        Log.d("aaa","min is : "+min);
        Log.d("aaa","second is : "+second);

        if(year>1)
            return year+"年前";
        else if(month>1)
            return month+"月前";
        else if(week>1)
            return week+"星期前";
        else if(day>1)
            return day+"天前";
        else if(hour>1)
            return hour+"小时前";
        else if(min>1)
            return min+"分钟前";
        else if(second>1)
            return second+"秒前";
        else
        {
            // Reached only when timeLong is at most 1; the test timeLong/60 < 1 then holds and the
            // raw seconds are returned, e.g. 0 gives "0秒前".
            if(timeLong/60/60/24<1 && timeLong/60/60>0)
                return timeLong/60/60+"小时前";
            else if(timeLong/60/60<1 && timeLong/60>0)
                return timeLong/60+"分钟前";
            else if(timeLong/60<1)
                return timeLong+"秒前";
            else
                return "10秒前";
        }

    }
}
