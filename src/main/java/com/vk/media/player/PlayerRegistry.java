package com.vk.media.player;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The video players' shared thread, on which their commands run, and the listener of their media
 * loads that the app sets at init.
 */
public final class PlayerRegistry {

    private static final PlayerRegistry instance = new PlayerRegistry();

    private HandlerThread handlerThread;
    private Handler handler;
    private volatile PlaybackController.PlayerEventListener eventListener;

    private PlayerRegistry() {
    }

    public static PlayerRegistry getInstance() {
        return instance;
    }

    public void init(PlaybackController.PlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public PlaybackController.PlayerEventListener getEventListener() {
        return eventListener;
    }

    /** Started on first use. */
    public synchronized HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PlayerRegistry");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handlerThread;
    }

    /** Runs the task on the players' thread. */
    public static void post(Runnable task) {
        instance.getHandlerThread();
        instance.handler.post(task);
    }
}
