/*
 * Unbound Android service that translates each start command's action into an ImEngine long-poll
 * call, passing along the Serializable cause from the Intent's CAUSE_EXTRA. Destroying the service
 * stops the long poll with SERVICE_DESTROY, which is how VkImSyncController's stopService call
 * takes effect. onStartCommand returns START_NOT_STICKY, so the system does not recreate the
 * service after killing it unless new intents arrive.
 */
package com.renrero.next.sync.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.StartCause;
import com.vk.im.engine.StopCause;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.renrero.next.im.ImEngineHolder;

import java.io.Serializable;

public class VkImSyncService extends Service {
    private static final Logger log = LogFactory.getLogger("ImEngine");
    @NonNull
    private final ImEngine imEngine = ImEngineHolder.getEngine();

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs both when VkImSyncController calls stopService and when the system destroys
        // the service.
        stopImEngine(StopCause.SERVICE_DESTROY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        int i = -1;
        Serializable cause = null;
        // With a null intent the action stays null and no engine call is made.
        if (intent != null) {
            action = intent.getAction();
        }
        if (intent != null) {
            cause = intent.getSerializableExtra("CAUSE_EXTRA");
        }
        if (action != null) {
            // The first switch narrows by the string's hashCode and then confirms with equals; any
            // other action leaves i at -1, so the second switch does nothing.
            switch (action.hashCode()) {
                case 1482731150:
                    if (action.equals("ACTION_STOP_WHEN")) {
                        i = 2;
                        break;
                    }
                    break;
                case -964089115:
                    if (action.equals("ACTION_STOP_WHEN_IDLE")) {
                        i = 3;
                        break;
                    }
                    break;
                case 789225721:
                    if (action.equals("ACTION_START")) {
                        i = 0;
                        break;
                    }
                    break;
                case 1558176263:
                    if (action.equals("ACTION_START_ONCE")) {
                        i = 1;
                        break;
                    }
                    break;
            }
            switch (i) {
                case 0:
                    // The cast passes a null cause through; a cause of another type would throw
                    // ClassCastException.
                    this.imEngine.startLongPollLazily((StartCause) cause);
                    break;
                case 1:
                    this.imEngine.startLongPoll((StartCause) cause);
                    break;
                case 2:
                    stopImEngine((StopCause) cause);
                    break;
                case 3:
                    this.imEngine.stopLongPollWhenIdle((StopCause) cause);
                    break;
            }
        }
        return 2;
    }

    private void stopImEngine(StopCause cause) {
        this.imEngine.stopLongPoll(cause);
    }
}
