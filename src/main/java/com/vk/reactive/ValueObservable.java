package com.vk.reactive;

import io.reactivex.Observable;
import io.reactivex.Observer;

public abstract class ValueObservable<T> extends Observable<T> {
    // Lets the subclass attach the observer, then emits the current value to it.
    @Override
    protected final void subscribeActual(Observer<? super T> observer) {
        emitTo(observer);
        observer.onNext(createValue());
    }

    protected abstract void emitTo(Observer<? super T> observer);

    // The same source, but without the initial value.
    public final Observable<T> toObservable() {
        return new DelegatingObservable();
    }

    /**
     * Called on every subscription to this observable, right after emitTo; the wrapper from
     * toObservable() never calls it.
     */
    protected abstract T createValue();

    private final class DelegatingObservable extends Observable<T> {
        @Override
        protected final void subscribeActual(Observer<? super T> observer) {
            ValueObservable.this.emitTo(observer);
        }
    }
}
