/*
 * Pulls tagged values out of decoded license text and turns its dates into Date objects; both
 * methods are stateless and called by LicenseLoader once per license field.
 */
package cn.org.bjca.unifysdk.license;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LicenseTextParser {

    /**
     * 识读license文本内容
     *
     * @param text license内容
     * @param tag 标签名
     * @return 返回标签内容
     */
    public static String extractTagValue(String text, String tag) {
        if (text == null) {
            return "";
        }
        if (text.length() == 0) {
            return "";
        }
        // Only the first opening and first closing tag are found, so a repeated tag yields its
        // first value. For text <sn>123</sn> and tag sn, i is 0 and j is 7, the value starts at
        // 2+0+2=4, giving 123.
        int i = text.indexOf("<" + tag + ">");
        int j = text.indexOf("</" + tag + ">");
        if (i < 0) {
            return "";
        }
        // Rejects a missing closing tag, where j is -1, and a closing tag found before the opening
        // one.
        if (j < tag.length() + i) {
            return "";
        }
        return text.substring(tag.length() + i + 2, j);
    }

    /**
     * 解析日期字符串
     *
     * @param date 字符串时间
     * @return 返回准确时间
     */
    public static Date parseDate(String date) {
        // Parses year-month-day as 00:00 GMT+8 of that day, which is 16:00 UTC of the day before;
        // an empty or malformed string throws a RuntimeException that wraps the ParseException.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        try {
            return df.parse(date);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
