/*
 * A small event bus that keeps, for each event type, a list of listeners and hands each posted
 * value to a snapshot of that list on the main thread. register and unregister change the lists
 * under the object's lock, and post reads them under the same lock. A post made off the main
 * thread is re-queued to the main looper, so listeners only ever run there. The extra subscribe,
 * send and dispatch methods forward to register, unregister and post, with 0 as the initiator
 * where none is given.
 */
package com.vk.attachpicker.events;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A small event bus: listeners register for an event type, and each post reaches the listeners of
 * its type on the main thread.
 */
public final class AttachPickerHelper {
    /**
     * One list per event type, created on first register; unregister empties lists but never
     * removes them.
     */
    private final SparseArray<List<AttachListener>> listeners = new SparseArray<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void register(int eventType, AttachListener listener) {
        List<AttachListener> list = listeners.get(eventType);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventType, list);
        }
        // The contains check, which uses equals, keeps a listener at most once per type; the same
        // listener may still sit under several types.
        if (!list.contains(listener)) list.add(listener);
    }

    /**
     * No type is given, so the listener is taken out of every type's list.
     */
    public synchronized void unregister(AttachListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.valueAt(i).remove(listener);
        }
    }

    /** register's name where the feed and profile screens call it. */
    public void subscribe(int eventType, AttachListener listener) {
        register(eventType, listener);
    }

    public void unsubscribe(AttachListener listener) {
        unregister(listener);
    }

    /** post's names where the feed screens call it. */
    public void send(int eventType, Object value) {
        post(eventType, 0, value);
    }

    public void dispatch(int eventType, Object value) {
        post(eventType, 0, value);
    }

    public void dispatch(int eventType, int initiatorHash, Object value) {
        post(eventType, initiatorHash, value);
    }

    public void post(int eventType) {
        post(eventType, 0, null);
    }

    public void post(int eventType, Object value) {
        post(eventType, 0, value);
    }

    @SuppressWarnings("unchecked")
    public void post(final int eventType, final int initiatorHash, final Object value) {
        // Off the main thread the call returns at once and the listeners run later, on the main
        // looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    post(eventType, initiatorHash, value);
                }
            });
            return;
        }
        final List<AttachListener> list;
        synchronized (this) {
            List<AttachListener> registered = listeners.get(eventType);
            if (registered == null) return;
            // The copy is taken under the lock, so listeners may register or unregister while
            // being called without changing the loop below.
            list = new ArrayList<>(registered);
        }
        // Listeners are called outside the lock, so a slow listener does not block register from
        // other threads.
        for (AttachListener listener : list) {
            listener.onChanged(eventType, initiatorHash, value);
        }
    }
}
