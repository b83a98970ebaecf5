package com.renrero.next.functions;

/**
 * Takes an item, such as the row that was tapped.
 */
public interface Consumer<T> {
    void accept(T item);
}
