/*
 * Holds a calendar date as three plain int fields with a one-based month, built from a Calendar or
 * the current moment and turned back into epoch milliseconds for midnight of that day.
 * fromCalendar and toMillis convert in opposite directions, one adding 1 to the month and the
 * other subtracting it, and both use Calendar.getInstance(), so the default time zone decides
 * which day "now" falls on and which instant midnight is. Equality, hashing and the text form all
 * depend on year, month and day alone.
 */
package app.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

public final class SimpleDate implements Serializable {
    public int day;
    public int month;
    public int year;

    public static SimpleDate fromCalendar(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        SimpleDate simpleDate = new SimpleDate();
        simpleDate.year = year;
        simpleDate.month = month;
        simpleDate.day = day;
        return simpleDate;
    }

    public static SimpleDate today() {
        return fromCalendar(Calendar.getInstance());
    }

    /**
     * Each call starts from a fresh Calendar holding the current time and overwrites the date and
     * time-of-day fields. The default Calendar is lenient, so out-of-range fields roll over: month
     * 13 of year 7 becomes January of year 8 instead of failing.
     */
    public final long toMillis() {
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, this.year);
        calendarInstance.set(Calendar.MONTH, this.month - 1);
        calendarInstance.set(Calendar.DAY_OF_MONTH, this.day);
        // Clearing the hour, minute, second and millisecond keeps the result independent of the
        // current time.
        calendarInstance.set(Calendar.HOUR_OF_DAY, 0);
        calendarInstance.set(Calendar.MINUTE, 0);
        calendarInstance.set(Calendar.SECOND, 0);
        calendarInstance.set(Calendar.MILLISECOND, 0);
        return calendarInstance.getTimeInMillis();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && SimpleDate.class == obj.getClass()) {
            SimpleDate simpleDate = (SimpleDate) obj;
            if (this.year == simpleDate.year && this.month == simpleDate.month && this.day == simpleDate.day) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Uses the same three fields as equals, so equal dates hash alike; changing a field after
        // the object is stored in a hash-based collection leaves it in the wrong bucket.
        return Objects.hash(this.year, this.month, this.day);
    }

    @Override
    public final String toString() {
        // No zero padding: year 7, month 3, day 5 prints "7-3-5".
        return this.year + "-" + this.month + "-" + this.day;
    }
}
