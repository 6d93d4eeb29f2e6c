package app.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Objects;

/**
 * A calendar day with a one-based month and no time or time zone.
 */
public final class SimpleDate implements Serializable {
    public int day;
    public int month;
    public int year;

    public static SimpleDate fromCalendar(Calendar calendar) {
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH.
        int i = calendar.get(1);
        // Calendar months are zero-based
        int i2 = calendar.get(2) + 1;
        int i3 = calendar.get(5);
        SimpleDate simpleDate = new SimpleDate();
        simpleDate.year = i;
        simpleDate.month = i2;
        simpleDate.day = i3;
        return simpleDate;
    }

    public static SimpleDate today() {
        return fromCalendar(Calendar.getInstance());
    }

    /**
     * This returns local midnight at the start of this day in the default time zone. Because the
     * calendar is lenient, out-of-range days roll into the next month.
     */
    public final long toMillis() {
        Calendar calendarInstance = Calendar.getInstance();
        calendarInstance.set(1, this.year);
        calendarInstance.set(2, this.month - 1);
        calendarInstance.set(5, this.day);
        // Fields 11 to 14 clear the hour, minute, second and millisecond, so the result does not
        // depend on the current time.
        calendarInstance.set(11, 0);
        calendarInstance.set(12, 0);
        calendarInstance.set(13, 0);
        calendarInstance.set(14, 0);
        return calendarInstance.getTimeInMillis();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The classes must match exactly, not just be compatible.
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
        return Objects.hash(this.year, this.month, this.day);
    }

    @Override
    public final String toString() {
        // Parts are not zero-padded. Month 3 and day 5 print as "-3-5".
        return this.year + "-" + this.month + "-" + this.day;
    }
}
