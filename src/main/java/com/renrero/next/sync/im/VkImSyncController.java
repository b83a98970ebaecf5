/*
 * Singleton that turns long-poll start and stop requests into Intents for VkImSyncService. Each
 * Intent carries the cause under CAUSE_EXTRA and an action string that the service dispatches on.
 * Every request first clears the main-thread handler, so any request cancels a pending delayed
 * idle stop. stopLongPoll stops the service directly, and the service's onDestroy then stops the
 * long poll.
 */
package com.renrero.next.sync.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.core.util.AppContextHolder;
import com.vk.im.engine.StartCause;
import com.vk.im.engine.StopCause;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.renrero.next.im.ImEngineHolder;

import java.io.Serializable;

public class VkImSyncController {
    private static VkImSyncController instance;
    private static final Logger log = LogFactory.getLogger("ImEngine");
    /**
     * Bound to the main looper; only stopWhenIdleDelayed posts to it, and
     * removeCallbacksAndMessages(null) clears everything queued here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private VkImSyncController() {}

    /**
     * Creation and reading happen under the class lock, so concurrent callers share one instance.
     */
    public static VkImSyncController getInstance() {
        VkImSyncController vkImSyncController;
        synchronized (VkImSyncController.class) {
            if (instance == null) {
                instance = new VkImSyncController();
            }
            vkImSyncController = instance;
        }
        return vkImSyncController;
    }

    public static boolean isLongPollActive() {
        return ImEngineHolder.getEngine().isLongPollActive();
    }

    /**
     * The action strings must match those the service's onStartCommand checks, or the command is
     * ignored.
     */
    private static void sendCommand(String action, Serializable serializable) {
        Context context = AppContextHolder.context;
        Intent intent = new Intent(context, VkImSyncService.class);
        intent.setAction(action);
        intent.putExtra("CAUSE_EXTRA", serializable);
        context.startService(intent);
    }

    public final void startLongPoll(StartCause startCause) {
        log.debug("request #startLongPollService - " + startCause);
        this.handler.removeCallbacksAndMessages(null);
        sendCommand("ACTION_START", startCause);
    }

    public final void stopLongPoll(StopCause stopCause) {
        log.debug("request #stopLongPollService " + stopCause);
        this.handler.removeCallbacksAndMessages(null);
        Context context = AppContextHolder.context;
        context.stopService(new Intent(context, VkImSyncService.class));
    }

    public final void stopWhenIdleDelayed(final StopCause stopCause, long delay) {
        log.debug("request #stopLongPollServiceWhenIdleWithDelay - ".concat(String.valueOf(delay)) + "ms, " + stopCause);
        this.handler.removeCallbacksAndMessages(null);
        // A zero or negative delay stops at once; with delay 5000 the stop runs after 5 seconds
        // unless another request clears the handler first.
        if (delay <= 0) {
            stopWhenIdle(stopCause);
        } else {
            this.handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    VkImSyncController.this.stopWhenIdle(stopCause);
                }
            }, delay);
        }
    }

    public final void startLongPollOnce(StartCause startCause) {
        log.debug("request #startLongPollServiceOnce - " + startCause);
        this.handler.removeCallbacksAndMessages(null);
        // The service maps this action to startLongPoll, while ACTION_START maps to
        // startLongPollLazily.
        sendCommand("ACTION_START_ONCE", startCause);
    }

    public final void stopWhenIdle(StopCause stopCause) {
        log.debug("request #stopLongPollServiceWhenIdle " + stopCause);
        this.handler.removeCallbacksAndMessages(null);
        sendCommand("ACTION_STOP_WHEN_IDLE", stopCause);
    }
}
