/*
 * One shared bus wraps a single serialized PublishSubject; getBus and instance return it, and
 * toObservable and events give the same stream.
 */
package com.vk.reactive;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app-wide bus: every object posted reaches each subscriber of toObservable().
 */
public final class EventBus {
    private static final EventBus bus = new EventBus();

    /**
     * Serialized so post may run on several threads; subscribers see only events posted after they
     * subscribe.
     */
    private final Subject<Object> subject = PublishSubject.create().toSerialized();

    private EventBus() {
    }

    public static EventBus getBus() {
        return bus;
    }

    public static EventBus instance() {
        return bus;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public Observable<Object> toObservable() {
        return subject;
    }

    public Observable<Object> events() {
        return subject;
    }
}
