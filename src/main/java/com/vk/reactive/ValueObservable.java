package com.vk.reactive;

import io.reactivex.j;
import io.reactivex.o;

public abstract class ValueObservable<T> extends j<T> {
    // Lets the subclass attach the observer, then emits the current value to it.
    @Override
    protected final void a_(o<? super T> observer) {
        emitTo(observer);
        observer.c_(createValue());
    }

    protected abstract void emitTo(o<? super T> observer);

    // The same source, but without the initial value.
    public final j<T> toObservable() {
        return new DelegatingObservable();
    }

    /**
     * Called on every subscription to this observable, right after emitTo; the wrapper from
     * toObservable() never calls it.
     */
    protected abstract T createValue();

    private final class DelegatingObservable extends j<T> {
        @Override
        protected final void a_(o<? super T> observer) {
            ValueObservable.this.emitTo(observer);
        }
    }
}
