package com.renrero.next.functions;

/**
 * Told when a row's check box is checked or cleared by the user.
 */
public interface UserCheckListener<T> {
    void onChecked(T item, boolean checked);
}
