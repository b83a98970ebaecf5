/*
 * Joins ints or any values into one string with the separator only between them; empty input gives
 * an empty string.
 */
package com.vk.im.engine.utils;

import com.vk.im.engine.utils.collection.IntCollection;

/**
 * Joins values into one string, e.g. for SQL IN lists and API id params
 */
public final class JoinUtils {

    public static String join(IntCollection values, String separator) {
        return toDescription(values, separator);
    }

    public static String join(Iterable<?> values, String separator) {
        final StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            // Tests the built length, not a position, so an empty first value adds no separator:
            // ["", 2] with "," gives "2".
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    public static String toDescription(IntCollection values, String separator) {
        final StringBuilder sb = new StringBuilder();
        // With values 1, 2, 3 and ", " this gives "1, 2, 3".
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(values.get(i));
        }
        return sb.toString();
    }
}
