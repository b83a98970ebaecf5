/*
 * Small list helpers: indexOf scans a list front to back and returns the first index whose item
 * passes a Predicate2, or -1 when none does, including for an empty list.
 */
package com.vk.lists;

import java.util.List;

public final class ListUtils {
    public static <T> int indexOf(List<T> items, ListUtils.Predicate2<T> predicate) {
        for (int i = 0; i < items.size(); i++) {
            if (predicate.test(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public interface Predicate2<T> {
        boolean test(T item);
    }

    /** Predicate2 under the name the notifications lists use. */
    public interface Predicate<T> extends Predicate2<T> {
    }

    public static <T> Predicate2<T> equalTo(T value) {
        return new Predicate2<T>() {
            @Override
            public final boolean test(T t) {
                // Null matches only null; otherwise matching uses t.equals(value).
                return (t == null && value == null) || (t != null && t.equals(value));
            }
        };
    }

    public interface Transformer<T> {
        T transform(T value);
    }
}
