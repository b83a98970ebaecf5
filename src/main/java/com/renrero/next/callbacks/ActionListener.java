package com.renrero.next.callbacks;

/**
 * Told of an action on a list item at its position, with the state it asks for (accepted or
 * declined, added or removed).
 */
public interface ActionListener<T, S> {
    void onAction(T item, S state, int position);
}
