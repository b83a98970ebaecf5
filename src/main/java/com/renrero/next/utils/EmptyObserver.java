package com.renrero.next.utils;

/**
 * Only c_ can be overridden; the other callbacks are final no-ops.
 */
public class EmptyObserver<T> implements io.reactivex.o<T> {
    @Override
    public final void a() {
    }

    @Override
    public final void a(io.reactivex.disposables.b d) {
    }

    @Override
    public final void a(Throwable e) {
    }

    @Override
    public void c_(T t) {
    }
}
