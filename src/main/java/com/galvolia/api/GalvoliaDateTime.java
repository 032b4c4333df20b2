/*
 * Holds one timestamp with its decoded second, minute, hour, day, month and year, decoded when the
 * timestamp is set, and formats them as time, date or relative-day strings. Each formatted string
 * is cached per instance until setTimestamp with a different value clears every field through
 * resetFields. Today and yesterday are judged by counting whole days from the start of the stored
 * day to the current clock. The month-first and hour-format choices are bits of the shared
 * Galvolia.pendingSyncState, and month names and relative-day texts are static, so changing them
 * affects all instances but not strings already cached.
 */
package com.galvolia.api;

import android.text.TextUtils;

/**
 * Splits a timestamp into calendar fields through the native decoder and caches formatted strings.
 * ts uses the same unit as Galvolia.getTimestamp(), which the elapsed-time methods treat as
 * milliseconds.
 */
public class GalvoliaDateTime {
    public int sec = 0;
    public int min = 0;
    public int hour = 0;
    public int day = 0;
    public int month = 0; //1-12
    public int year = 0; // YYYY
    protected int dayCache = -1;
    public long ts = 0;
    /**
     * Start of the stored day, ts minus the decoded hour, minute and second; 0 means not yet
     * computed, and resetFields puts it back to 0.
     */
    private long dayStartMillis = 0;

    private boolean validFlag = false;
    private String dateCache = null;
    private String timeCache = null;
    private String timeSecondsCache = null;
    private String numericalDateCache = null;
    private static String defaultTodayText = "Today";
    private static String defaultYesterdayText = "Yesterday";

    private static String [] monthNames = {
        "",
        "Jan",
        "Feb",
        "Mar",
        "Apr",
        "May",
        "Jun",
        "Jul",
        "Aug",
        "Sep",
        "Oct",
        "Nov",
        "Dec"
    };

    public String getDate() {
        return getDate(isMonthFirstDateFormat(), defaultTodayText, defaultYesterdayText, false);
    }

    public String getDateInNaturalLanguage() {
        return getDateInNaturalLanguage(0);
    }

    public static boolean is24HourTimeFormat() {
        // Bit 1 of Galvolia.pendingSyncState set means 12-hour time; clear, the default, means
        // 24-hour.
        return 0 == (Galvolia.pendingSyncState & 2);
    }
    /**
     * Bit 0 clear, the default, means month first; setDefaultDateFormat changes only this bit and
     * leaves the hour-format bit alone.
     */
    public static boolean isMonthFirstDateFormat() {
        return 0 == (Galvolia.pendingSyncState & 1);
    }


    public static void setDefaultDateFormat(boolean monthFirst) {
        Galvolia.pendingSyncState = monthFirst ? Galvolia.pendingSyncState&(~1) : Galvolia.pendingSyncState|1;
    }
    /**
     * An empty or null text makes getDate skip the relative wording and print the full date, since
     * it checks each with TextUtils.isEmpty.
     */
    public static void setDefaultRelativeDateText(String today, String yesterday) {
        defaultTodayText = today;
        defaultYesterdayText = yesterday;
    }

    public static boolean setMonthName(int month, String str) {
        // Rejects 0 so the empty placeholder at index 0 stays, and any month outside 1-12 or an
        // empty name, returning false with nothing changed.
        if(month <=0 || month>12 || TextUtils.isEmpty(str)) return false;
        monthNames[month] = str;
        return true;
    }

    public GalvoliaDateTime() {
        resetFields();
    }

    public GalvoliaDateTime(long ts) {
        setTimestamp(ts);
    }

    public int getDaysElapsed() {
        if(0 == dayStartMillis) {
            dayStartMillis = ts - 1000 * (sec + 60 * min + (60*60) * hour);
        }

        long curMillis = Galvolia.getTimestamp();
        // Integer division truncates toward zero: with ts at 18:30:00, the start of its day is ts
        // minus 66,600,000 ms, and a clock at 10:00 the next day is 34 hours later, giving 1.
        return  (int) ((curMillis-dayStartMillis)/(1000*60*60*24));
    }

    public String getMonthName() {
        if(month<=0 || month>12) return null;
        return monthNames[month];
    }

    public String getNumericalDate() {
        return getDate(isMonthFirstDateFormat(), defaultTodayText, defaultYesterdayText, true);
    }

    public int getSecondsElapsed() {
        long curMillis = Galvolia.getTimestamp();
        return (int) ((curMillis-ts)/1000);
    }

    /**
     * Hours print 00-23 as decoded: hour 9, minute 5, second 7 give "09:05:07" with seconds or
     * "09:05" without.
     */
    public String getTime(boolean seconds) {
        if(seconds && null != timeSecondsCache)
            return timeSecondsCache;

        if(!seconds && null != timeCache)
            return timeCache;

        if(0 == ts) return "";
        if(0 == year && !setTimestamp(ts))
            return "";

        // Out-of-range decoded values give an empty string and are not cached, so each call checks
        // again.
        if(hour > 23 || min > 59 || sec >59)
            return "";

        if(seconds) {
            timeSecondsCache = String.format("%02d:%02d:%02d", hour, min, sec);
            return timeSecondsCache;
        }

        timeCache = String.format("%02d:%02d", hour, min);
        return  timeCache;
    }

    public boolean isToday() {
        int elapsed = getDaysElapsed();
        if (0 == elapsed) return true;
        return false;
    }

    public boolean isValid() {
        if(0 == ts) return false;
        if(month <=0|| month > 12) return false;
        if(year<=0) return false;
        return true;
    }

    public boolean isYesterday() {
        int elapsed = getDaysElapsed();
        if (1 == elapsed) return true;
        return false;
    }

    private void resetFields() {
        dateCache = null;
        timeCache = null;
        timeSecondsCache = null;
        numericalDateCache = null;
        ts = 0;
        dayCache = -1;
        sec = 0;
        min = 0;
        hour = 0;
        day = 0;
        month = 0;
        year = 0;
        dayStartMillis= 0;
    }


    /**
     * The same positive timestamp keeps fields and caches and returns true; any other value clears
     * everything first, so 0 or a timestamp the decoder rejects leaves ts at 0 and returns false.
     */
    public boolean setTimestamp(long timestamp) {
        if(timestamp > 0 && timestamp == ts)
            return true;

        resetFields();

        if(0 == timestamp)
            return false;

        long t = Galvolia.getNativeApi().decode_timestamp(timestamp);
        if(0 == t)
            return false;

        ts = timestamp;
        // One byte per field from bit 16 up, and the year byte is added to 2000, so year ranges
        // over 2000-2255.
        sec = (int)(t >> 16 ) & 0xFF;
        min = (int)(t >> 24 ) & 0xFF;
        hour = (int)(t >> 32) & 0xFF;
        day = (int)(t >> 40) & 0xFF;
        month = (int)(t >> 48) & 0xFF;
        year = 2000+((int)(t >> 56) & 0xFF);

        return (year>0);
    }

    /**
     * Each cache is keyed only by numerical, so once a string is cached, other monthFirst or text
     * arguments return that same string.
     */
    public String getDate(boolean monthFirst, String todayText, String yesterdayText, boolean numerical) {
        if (numerical && null != numericalDateCache)
            return numericalDateCache;

        if (!numerical && null != dateCache)
            return dateCache;

        if (0 == ts) return "";
        if (0 == year && !setTimestamp(ts))
            return "";

        if (month <= 0 || month > 12)
            return "";

        int elapsed = getDaysElapsed();
        // Relative texts are not cached, so an object that answers Today now builds and caches its
        // full date once enough days have passed.
        if (0 == elapsed && !TextUtils.isEmpty(todayText)) {
            return todayText;
        }

        if (1 == elapsed && !TextUtils.isEmpty(yesterdayText)) {
            return yesterdayText;
        }
        if(numerical) {
            // The year prints as year minus 2000 with no padding, so 2009 ends the string in 9;
            // day and month are unpadded too.
            numericalDateCache = monthFirst ? String.format("%d/%d/%d", month, day, year - 2000) : String.format("%d/%d/%d", day, month, year - 2000);
            return numericalDateCache;
        }

        String m = monthNames[month];
        // The day is padded to two digits: month 3 and day 7 give "Mar 07, " and the full year
        // when month first, or "07 Mar " and the year otherwise.
        dateCache = monthFirst ? String.format("%s %02d, %d", m, day, year) : String.format("%02d %s %d", day, m, year);
        return dateCache;
    }

    public String getDateInNaturalLanguage(int flags) {
        if(0 == ts) return "";
        return Galvolia.getNativeApi().decode_lastseen(ts, flags);
    }
}
