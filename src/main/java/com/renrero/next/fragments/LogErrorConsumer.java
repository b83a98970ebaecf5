/*
 * Error handler that passes the error, cast to Throwable, to L.d; an argument of any other type
 * throws ClassCastException.
 */
package com.renrero.next.fragments;

import com.renrero.next.utils.L;

import io.reactivex.functions.Consumer;

final class LogErrorConsumer implements Consumer {
    final PostViewFragment fragment;

    LogErrorConsumer(final PostViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(final Object o) throws Exception {
        L.d((Throwable) o);
    }
}
