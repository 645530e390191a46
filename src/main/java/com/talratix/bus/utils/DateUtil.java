/*
 * Date helpers that format, parse and compare local date-time strings. Most of them go through the
 * shared "yyyy-MM-dd HH:mm:ss" formatter, so input strings must match that pattern exactly.
 */
package com.talratix.bus.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	
	/**
	 * Shared by now, yesterDay, beforeTimeSpan, outTime and compareTime.
	 */
	public static final SimpleDateFormat dateformat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Formats a millisecond timestamp as zero-padded local "HH:mm"; hour 9 and minute 5 give
	 * "09:05".
	 */
	public static String getHMTime(long paramTime)
	{
		Date d = new Date(paramTime);
		String thisMinute = "";
		int hour = d.getHours();
		int min = d.getMinutes();
		if (hour < 10) {
			thisMinute = thisMinute + "0" + hour;
		} else {
			thisMinute = thisMinute + hour + "";
		}

		thisMinute = thisMinute + ":";
		if (min < 10) {
			thisMinute = thisMinute + "0" + min;
		} else {
			thisMinute = thisMinute + min + "";
		}

		return thisMinute;
	}
	
	/**
	 * 得到时间戳
	 */
	public static long getlongTime(int hour,int min){
		// Keeps today's date plus the current seconds and milliseconds, replacing only hour and
		// minute.
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(min);
		return date.getTime();
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm" and returns zero-padded "MM-dd"; month 3, day 7 gives "03-07".
	 * Returns "" if parsing fails.
	 */
	public static String getMD(String paramTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;

		try {
			date = sdf.parse(paramTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}

		StringBuffer buff = new StringBuffer();
		// getMonth is zero-based, hence the +1.
		if (date.getMonth() + 1 >= 10) {
			buff.append(date.getMonth() + 1);
		} else {
			buff.append("0").append(date.getMonth() + 1);
		}

		buff.append("-");

		if (date.getDate() >= 10) {
			buff.append(date.getDate());
		} else {
			buff.append("0").append(date.getDate());
		}

		return buff.toString();
	}

	public static String now() {
		return dateformat.format(new Date());
	}

	public static String yesterDay() {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, -1);
		return dateformat.format(cal.getTime());
	}

	public static String beforeTimeSpan(String time)
    {
        try
        {
            java.util.Date formatBefore = dateformat.parse(time);

            long diff = new Date().getTime() - formatBefore.getTime();
            // Checks whole days first, then hours, then minutes: 90,000,000 ms gives 1 day, and
            // 7,200,000 ms gives 2 hours. A time in the future gives a negative diff, which falls
            // through to a zero or negative minute count.
            int timeD = (int) (diff / 86400000L);
            if (timeD > 0) {
                return timeD + "天";
            }

            int timeH = (int) (diff / 3600000L);
            if (timeH > 0) {
                return timeH + "小时";
            }

            int timeM = (int) (diff / 60000L);
            return timeM + "分钟";
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Reached only when parsing fails.
        return "未知";
    }
	
    public static boolean outTime(String time) {
        Calendar now = Calendar.getInstance();
        // The cutoff is thirty minutes before now; the result is true only for times older than
        // that.
        now.add(Calendar.MINUTE, -30);

        Calendar tDateCal = Calendar.getInstance();
        try {
            tDateCal.setTime(dateformat.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("DateUtil", "日期格式不对");
        }

        // If parsing failed, tDateCal still holds the current time, which is not before the
        // cutoff, so the result is false.
        return tDateCal.before(now);
    }
    
    /**
     * True only if the first time is strictly earlier; unparseable input throws ParseException to
     * the caller.
     */
    public static boolean compareTime(String paramTime1, String paramTime2) throws ParseException
    {
        java.util.Date formatBefore = dateformat.parse(paramTime1);
        java.util.Date formatLater = dateformat.parse(paramTime2);
        return formatBefore.before(formatLater);
    }
	
}
