/*
 * A delayed task that sends a debounced notification setting for one app, once the switch has
 * stopped changing.
 */
package com.renrero.next.ui.holder.apps;

import android.content.Context;

import com.renrero.next.api.CompletionCallback;
import com.renrero.next.api.apps.SetAppNotifications;

final class ToggleRunnable implements Runnable {
    final AppSwitchHolder holder;
    final boolean enabled;

   ToggleRunnable(AppSwitchHolder holder, boolean enabled) {
        this.holder = holder;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // Cleared first, so the next switch change does not try to cancel a runnable that has
        // already run.
        AppSwitchHolder.pendingToggle = null;
        // No request is sent when the chosen state already matches the app's stored value.
        if (this.enabled != this.holder.app.notificationsEnabled) {
            new SetAppNotifications(this.holder.app.id, this.enabled).setCallback(new CompletionCallback((Context) null) {
                @Override
                public final void onSuccess() {
                }
            }).exec();
        }
    }
}
