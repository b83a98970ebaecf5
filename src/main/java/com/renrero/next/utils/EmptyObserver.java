package com.renrero.next.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Only onNext can be overridden; the other callbacks are final no-ops.
 */
public class EmptyObserver<T> implements Observer<T> {
    @Override
    public final void onComplete() {
    }

    @Override
    public final void onSubscribe(Disposable d) {
    }

    @Override
    public final void onError(Throwable e) {
    }

    @Override
    public void onNext(T t) {
    }
}
