/*
 * Receives IM session broadcasts and schedules a session restore check in response. Login and
 * logout both schedule the restore and start an async push subscription sync. The invalidate
 * action schedules only the restore. A null action or any other action is ignored.
 */
package com.renrero.next.im.bridge.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vk.pushes.PushSubscriber;
import com.renrero.next.im.bridge.contentprovider.ImSessionManager;

public final class ImBroadcastReceiver extends BroadcastReceiver {
    /**
     * Companion has no fields or methods; the byte constructor only delegates to the private one.
     */
    public static final Companion companion = new Companion((byte) 0);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Switching on hashCode is only a prefilter; each case confirms with equals, because
        // unrelated strings can share a hash.
        switch (action.hashCode()) {
            case -73286434:
                if (!action.equals("com.vk.im.ACTION_LOGIN")) {
                    return;
                }
                break;
            case 2023093909:
                if (!action.equals("com.vk.im.ACTION_LOGOUT")) {
                    return;
                }
                break;
            case 1770097862:
                if (action.equals("com.vk.im.ACTION_INVALIDATE")) {
                    ImSessionManager.scheduleRestore();
                    return;
                }
                return;
            default:
                return;
        }
        // Login and logout also resync the push subscription
        ImSessionManager.scheduleRestore();
        PushSubscriber pushSubscriber = PushSubscriber.INSTANCE;
        PushSubscriber.syncAsync(true);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }
}
