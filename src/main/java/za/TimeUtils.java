/*
 * Time helpers: a difference between the current time and a given value, a duration formatter, and
 * a timestamp suffix for file paths, with shared SimpleDateFormat patterns.
 */
package za;

import e7.TimeCodec;

import java.text.SimpleDateFormat;
import java.util.Locale;

import r0.StringBuilderUtils;

public abstract class TimeUtils {


    public final static SimpleDateFormat fileStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    public final static SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    /**
     * @param timeMillis 要比较的时间值
     * @return 当前时间（截取前10位后解析）与指定值之差的绝对值，出错时返回 -1
     */
    public static int secondsFromNow(long timeMillis) {
        try {
            final String format = TimeCodec.format(System.currentTimeMillis());
            // Formatted strings of 10 characters or fewer are parsed unchanged.
            final String newFormat = format.length() > 10 ? format.substring(0, 10) : format;
            final long diff = TimeCodec.parse(newFormat) - timeMillis;
            return (int) Math.abs(diff);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }


    public static String formatDuration(long durationMills) {
        // The sign is kept apart so the fields below are computed on the absolute value; for
        // example -65000 gives "-01:05".
        String pre = durationMills >= 0 ? "" : "-";
        durationMills = Math.abs(durationMills);
        long duration = durationMills / 1000;
        long secs = duration % 60;
        long mins = (duration / 60) % 60;
        long hours = duration / 3600;
        // Hours appear only when non-zero and are not padded: 3725000 ms is 3725 s, so 1 hour, 2
        // minutes and 5 seconds, formatted "1:02:05".
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%s%d:%02d:%02d", pre, hours, mins, secs);
        } else {
            return String.format(Locale.getDefault(), "%s%02d:%02d", pre, mins, secs);
        }
    }


    public static String appendTimestamp(String path) {
        long timeMills = System.currentTimeMillis();
        // Appends the 17-digit yyyyMMddHHmmssSSS stamp with no separator, so any delimiter must
        // already end the given path.
        return StringBuilderUtils.create(path).append(fileStampFormat.format(timeMills)).toString();
    }

}
