package cn.dorrolor.foxutils.data;

import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtils {

    /** True for null, for an empty text and for a text of spaces only. */
    public static boolean isEmpty(Object value) {
        // trim also drops tabs and line breaks, so "\t\n" counts as empty too.
        return value == null || value.toString().trim().length() == 0;
    }

    /** A new random id: 32 hex digits without dashes. */
    public static String getUUID() {
        // 36 characters minus 4 dashes leaves 32.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
