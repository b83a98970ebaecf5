/*
 * Wraps a Kotlin no-argument function as a Runnable so it can be handed to an Android Handler.
 */
package com.vk.im.ui.components.viewcontrollers.popup;

import kotlin.jvm.functions.Function0;

final class ActionRunnable implements Runnable {
    final Function0 action;

    ActionRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        action.invoke();
    }
}
