package com.renrero.next.functions;

/**
 * Says whether an item is one of those looked for.
 */
public interface ItemMatcher<T> {
    boolean matches(T item);
}
