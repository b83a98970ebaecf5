/*
 * Keeps at most one running MessageNotifier and lets it be started and stopped from any thread.
 */
package com.renrero.next.im.bridge;

import android.content.Context;

public final class ImBridgeController {
    /**
     * The field is volatile so that the unlocked fast-path reads in start and stop see a notifier
     * published under LOCK. The second check inside the lock keeps two threads from creating or
     * stopping the notifier twice.
     */
    private static volatile MessageNotifier instance;
    private static final Object LOCK = new Object();

    public static void stop() {
        final MessageNotifier messageNotifier = instance;
        if (null == messageNotifier) {
            return;
        }

        synchronized (LOCK) {
            if (null != instance) {
                instance.stop();
                instance = null;
            }
        }
    }

    public static void start(final Context appContext) {
        if (null != instance) {
            // Once a notifier is running, later calls return here and their context is ignored
            // until stop clears the field.
            return;
        }

        synchronized (LOCK) {
            if (null == instance) {
                instance = new MessageNotifier(appContext);
                instance.start();
            }
        }
    }
}
