package com.renrero.next.functions;

/**
 * Takes an action a list row asks for on its item (as accepting or declining an invitation), with
 * the row's position.
 */
public interface ActionListener<T, A> extends com.renrero.next.callbacks.ActionListener<T, A> {
    void onAction(T item, A action, int position);
}
