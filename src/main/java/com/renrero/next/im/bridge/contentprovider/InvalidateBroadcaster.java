/*
 * Sends the invalidate action as an explicit broadcast to ImBroadcastReceiver in package
 * com.renrero.next. Setting the component directs the intent to that receiver class only, and
 * there it schedules a session restore.
 */
package com.renrero.next.im.bridge.contentprovider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.renrero.next.im.bridge.broadcasts.ImBroadcastReceiver;

public final class InvalidateBroadcaster {
    public static final InvalidateBroadcaster INSTANCE = new InvalidateBroadcaster();
    private static final ComponentName COMPONENT = new ComponentName("com.renrero.next", ImBroadcastReceiver.class.getName());

    private InvalidateBroadcaster() {
    }

    public final void sendInvalidate(Context context) {
        Intent intent = new Intent();
        intent.setComponent(COMPONENT);
        intent.setAction("com.vk.im.ACTION_INVALIDATE");
        context.sendBroadcast(intent);
    }
}
