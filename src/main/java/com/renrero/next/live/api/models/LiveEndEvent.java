package com.renrero.next.live.api.models;

/**
 * Posted on the live EventBus when a broadcast being shown has finished; the swipe screen hides
 * on it.
 */
public final class LiveEndEvent {

    public static LiveEndEvent create() {
        return new LiveEndEvent();
    }
}
