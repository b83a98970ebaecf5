package com.renrero.next.functions;

/**
 * The action a list row runs when it is tapped.
 */
public interface ItemModel {
    void invoke();
}
