package cn.dorrolor.foxutils.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting helpers.
 */
public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the default time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** A time in milliseconds as "yyyy-MM-dd HH:mm". */
    public static String getDateToStr(long time) {
        return formatDate(new Date(time), "yyyy-MM-dd HH:mm");
    }
}
