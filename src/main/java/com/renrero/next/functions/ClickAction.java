package com.renrero.next.functions;

/**
 * An action with no argument, run on a click or an update.
 */
public interface ClickAction {
    void perform();
}
