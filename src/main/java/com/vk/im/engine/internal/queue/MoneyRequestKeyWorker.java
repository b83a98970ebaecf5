package com.vk.im.engine.internal.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.ArrayMap;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.models.queue.QueueItem;

import java.util.Collection;
import java.util.Map;

/**
 * Keeps the engine's event queue accesses in step with the money requests it follows, off the caller's thread:
 * each followed key keeps its access (and the position read up to), a new one starts from 0, and the accesses
 * of keys no longer followed are dropped
 */
public final class MoneyRequestKeyWorker extends HandlerThread {

    private final ImEngine2 engine;
    private Handler handler;

    public MoneyRequestKeyWorker(ImEngine2 engine) {
        super("MoneyRequestKeyWorker");
        this.engine = engine;
    }

    @Override
    protected void onLooperPrepared() {
        synchronized (this) {
            handler = new Handler(getLooper());
            notifyAll();
        }
    }

    public void setKeys(final Collection<String> keys) {
        handler().post(new Runnable() {
            @Override
            public void run() {
                follow(keys);
            }
        });
    }

    private synchronized Handler handler() {
        while (handler == null) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        return handler;
    }

    private void follow(Collection<String> keys) {
        final Map<String, QueueItem> known = engine.getStorage().getQueue().getAccesses(keys);
        final Map<String, QueueItem> accesses = new ArrayMap<>(keys.size());
        for (String key : keys) {
            final QueueItem item = known.get(key);
            accesses.put(key, item != null ? item : new QueueItem(key, 0));
        }
        final long now = System.currentTimeMillis() / 1000;
        engine.getStorage().getQueue().replaceAccesses(accesses, now);
        engine.getStorage().getQueue().clearOutdated(now);
    }
}
