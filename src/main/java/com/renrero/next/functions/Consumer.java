package com.renrero.next.functions;

/**
 * Takes one value, such as the item of a tapped row.
 */
public interface Consumer<T> {
    void accept(T t);
}
