package com.renrero.next.callbacks;

/**
 * Takes an item a list hands on, such as the one tapped.
 */
public interface Consumer<T> {
    void accept(T item);
}
