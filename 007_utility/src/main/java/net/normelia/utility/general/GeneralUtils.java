/*
 * Offers static null checks: isNull tests for null only, while isNullOrEmpty also looks inside
 * text, collections, maps and arrays.
 */
package net.normelia.utility.general;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

/**
 * Static null and emptiness checks shared by the utility classes.
 */
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class GeneralUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * True for null, and for an empty string, collection, map or array; any other object counts
     * as present.
     */
    public static boolean isNullOrEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Array.getLength reads primitive and object arrays alike, so an empty int[] and an empty
        // String[] both count as empty.
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        // Text is not trimmed: a string of one space has length 1 and counts as present, as does
        // any object of another type, such as Optional.empty().
        return false;
    }
}
