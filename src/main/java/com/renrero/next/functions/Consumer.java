package com.renrero.next.functions;

/**
 * Takes an item, such as the row that was tapped.
 */
public interface Consumer<T> extends com.renrero.next.callbacks.Consumer<T> {
    void accept(T item);
}
