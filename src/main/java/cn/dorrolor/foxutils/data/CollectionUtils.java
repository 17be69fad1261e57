/*
 * Null-tolerant emptiness checks for collections and arrays, where each overload treats null like
 * a zero-length value, plus a way to list an enum's constants.
 */
package cn.dorrolor.foxutils.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Collection and array helpers.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /** Every constant of the enum, in declaration order. */
    public static <E extends Enum<E>> List<E> getEnumList(Class<E> enumClass) {
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers may add or
        // remove items without touching the enum.
        return new ArrayList<>(Arrays.asList(enumClass.getEnumConstants()));
    }
}
