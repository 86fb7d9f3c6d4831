/*
 * Static helpers that format an instant, or today shifted by some days, as text in a
 * SimpleDateFormat pattern the caller gives.
 */
package com.dornelor.weather;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    public static String getTime(long millis, String format) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state and is not meant
        // to be shared across threads; this one formats in the default zone.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = new Date(millis);
        return simpleDateFormat.format(date);
    }

    public static String getCurrentTime(String format) {
        
        return getTime(System.currentTimeMillis(), format);
    }
    
    public static String getCurrentTime(String format, int pastDays) {
        return getCurrentTime(format, pastDays, TimeZone.getDefault());
    }
    
    /**
     * pastDays is added to today, so -1 gives yesterday. The zone decides which day is today, and
     * the text is formatted in it.
     */
    public static String getCurrentTime(String format, int pastDays, TimeZone timeZone) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(timeZone);
        // Day arithmetic carries over month and year ends: in the default Gregorian calendar,
        // March 1 with pastDays -1 gives February 28 or 29.
        c.add(Calendar.DATE, pastDays);

        Date date = c.getTime();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(date);
    }
    
}
