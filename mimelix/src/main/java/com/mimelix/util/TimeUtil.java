/*
 * Formats second counts as text with Chinese hour, minute and day labels, and builds epoch
 * timestamps in seconds in a fixed GMT+8 zone. getCalendar gives the zone-pinned Calendar that
 * getNow and both setCalendar overloads build on. canRun reads a list of day entries from a JSON
 * rule, turns each entry into midnight of a day through setCalendar and setDate, and compares it
 * with a caller-supplied today in seconds. getTime turns seconds back into text for the log lines.
 */
package com.mimelix.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {


    public static String transferForDuration(long time) {
        String sh;
        String mi;
        // Seconds are dropped and hours wrap modulo 24, e.g. 3900 gives mi "05" and sh "01", so
        // "01小时05分钟"; 90000 (25 h) also gives hours "01".
        mi = String.format("%02d", (time / 60) % 60);
        sh = String.format("%02d", (time / 3600) % 24);
        return "00".equalsIgnoreCase(sh) ? mi + "分钟" : sh + "小时" + mi + "分钟";
    }


    public static String transfer(long time) {

        String da, sh, mi, se;
        se = String.format("%02d", time % 60);
        mi = String.format("%02d", (time / 60) % 60);
        sh = String.format("%02d", (time / 3600) % 24);
        // Days are not wrapped, so more than 99 days just widens the field; 90061 seconds gives
        // "01天:01:01:01".
        da = String.format("%02d", (time / (3600 * 24)));
        return "00".equalsIgnoreCase(da) ? sh + ":" + mi + ":" + se :
                da + "天:" + sh + ":" + mi + ":" + se;
    }

    /**
     * 获取时间帮助类 时间格式为yyyy-MM-dd HH:mm:ss
     */
    public static long getCurrentTime(Date date) {
        // Formatting then parsing with the same GMT+8 formatter keeps the instant but drops its
        // milliseconds, so the result is epoch millis truncated to a whole second; a null date
        // means now, and 0 comes back if parsing fails.
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String ee = dff.format(date != null ? date : new Date());
        Log.i("zlf","getCurrentTime  " + ee);

        long millionSeconds = 0;
        try {
            millionSeconds = dff.parse(ee).getTime();
            Log.i("zlf","millionSeconds  " + millionSeconds );
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millionSeconds;
    }


    /**
     * 获取当前时间  时间格式为yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTimeString() {
        SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dff.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String ee = dff.format(new Date());
        return ee;
    }

    /**
     * 获取当前日期并显示星期几  格式为yyyy年M月d日   星期X
     */
    public static String getCurrentTimeWeekString() {
        String dateString = "";
        int month;
        int day;
        int year;
        Date date;
        date = new Date();

        // These deprecated Date getters use the device's default time zone, not GMT+8 as the
        // formatters above do; getDay gives 0 for Sunday, getMonth is 0-based and getYear counts
        // from 1900.
        int week = date.getDay();//获取星期几
        day = date.getDate();//获取几号
        month = date.getMonth()+1;//获取几月
        year = date.getYear()+1900;//获取几年

        char w = '一';
        switch (week){
            case 1 : w = '一';
                break;
            case 2 : w = '二';
                break;
            case 3 : w = '三';
                break;
            case 4 : w = '四';
                break;
            case 5 : w = '五';
                break;
            case 6 : w = '六';
                break;
            case 0 : w = '日';
                break;
        }

        dateString = year + "年" + month + "月" + day + "日" + "   星期" + w;
        return dateString;
    }

    public static  Calendar getCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
    }

    public static long getNow() {
        // The zone does not change the instant, so this is plain epoch seconds.
        return getCalendar().getTimeInMillis() / 1000;
    }

    /**
     * Keeps today's date in GMT+8 and leaves the milliseconds of now in place; callers divide by
     * 1000, so those leftover millis never show in their results.
     */
    public static Calendar setCalendar(int hour, int min, int sec) {
        Calendar c = getCalendar();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, sec);
        return c;
    }

    /**
     * Expects hour and minute strings with optional seconds, e.g. {"8","30"} gives epoch seconds
     * for today 08:30:00 GMT+8; a short array or a non-number returns 0.
     */
    public static long setCalendar(String []begin) {
        try {
            String secs = "0";
            if(begin.length > 2){
                secs = begin[2];
            }
            Calendar c = setCalendar(Integer.parseInt(begin[0]), Integer.parseInt(begin[1]), Integer.parseInt(secs));
            return c.getTimeInMillis()/1000;
        } catch (Exception e) {
           DevIdUtil.Log(e);
        }
        return 0;
    }

    public static boolean setDate(Calendar c, String day) {
        try {
            // Expects "year-month-day"; the month is turned from 1-based to 0-based, and a parse
            // failure can leave earlier fields already set on c.
            String[] date = day.split("-");
            if (date == null || date.length != 3) return false;
            c.set(Calendar.YEAR, Integer.parseInt(date[0]));
            c.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
            c.set(Calendar.DATE, Integer.parseInt(date[2]));
        } catch (Exception ex) {
            DevIdUtil.Log(ex);
            return false;
        }
        return true;
    }

    /**
     * Returns true when the list is absent or a single empty string, so no restriction applies;
     * otherwise true only if one entry's midnight equals today, so today must be a midnight in
     * epoch seconds.
     */
    public static boolean canRun(JsonObject rule, String key, int cal_field, long today) {
        String[] days = JsonUtil.getString(rule, key, ",");
        if (days != null && (days.length != 1 || !days[0].isEmpty())) {
            try {
                for (String day : days) {
                    if (TextUtils.isEmpty(day)) continue;
                    Calendar c = TimeUtil.setCalendar(0, 0, 0);
                    if (cal_field == Calendar.DAY_OF_YEAR) {
                        // For DAY_OF_YEAR an entry is a full date string, and malformed ones are
                        // skipped.
                        if (!setDate(c, day)) continue;
                    } else if (cal_field == Calendar.DAY_OF_WEEK) {
                        // Entries count weekdays from 0, while Calendar.SUNDAY is 1, so entry 0
                        // becomes Sunday and entry 1 Monday.
                        c.set(cal_field, Integer.parseInt(day) + 1);
                    } else {
                        c.set(cal_field, Integer.parseInt(day));
                    }
                    long timeBegin = c.getTimeInMillis() / 1000;
                    DevIdUtil.LogStr("key:" + key + ",day:" + day + ",tm:" + TimeUtil.getTime(timeBegin)+",now:"+TimeUtil.getTime(today)+",tm:"+timeBegin+",today:"+today);
                    if (timeBegin == today) {
                        return true;
                    }
                }
            } catch (Exception e) {
                DevIdUtil.Log(e);
            }
            DevIdUtil.LogStr("key:"+key+","+days[0]+",false");
            return false;
        }
        return true;
    }

    public static String getTime(long time) {

        Date dt = new Date();
        dt.setTime(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        return sdf.format(dt);
    }

    public static String getHourMin(long mins) {
        DevIdUtil.LogStr("mins:"+mins);
        StringBuilder sb = new StringBuilder();
        // E.g. 125 gives "2小时5分钟", 60 gives "1小时", and zero or negative input gives "0分钟".
        if (mins >= 60) sb.append(mins / 60).append("小时");
        if (mins % 60 > 0) sb.append(mins % 60).append("分钟");
        if (mins <= 0) sb.append("0分钟");
        return sb.toString();
    }
}
