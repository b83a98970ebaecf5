/*
 * Marks the account online on the server every five minutes once start has been called. A single
 * runnable on the main-thread handler sends account.setOnline and then reposts itself. Request
 * errors are only logged and do not stop the loop.
 */
package com.renrero.next.sync.online;

import android.os.Handler;
import android.os.Looper;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.RxErrors;

/**
 * Keeps the signed-in user shown online: once started, tells the server every five minutes.
 */
public final class OnlineStatusSync {

    /**
     * Five minutes: 5 × 60 × 1000 = 300000 ms.
     */
    private static final long PERIOD_MS = 5 * 60 * 1000L;
    private static final OnlineStatusSync instance = new OnlineStatusSync();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable markOnline = new Runnable() {
        @Override
        public void run() {
            new ApiRequest<Object>("account.setOnline").observe().subscribe(RxErrors.defaultConsumer(), RxErrors.errorLogger("OnlineStatusSync"));
            // The next run is scheduled at once, not when the request finishes, so it repeats
            // whatever the result.
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    private OnlineStatusSync() {
    }

    public static OnlineStatusSync getInstance() {
        return instance;
    }

    /**
     * Starting again while running changes nothing.
     */
    public void start() {
        // Nothing here removes the callback, so once started the posting goes on while the process
        // lives.
        if (!started) {
            started = true;
            handler.post(markOnline);
        }
    }
}
