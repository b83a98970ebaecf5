/*
 * Ignores every Throwable passed to accept. StoreItemHolder uses it as the error callback of its
 * gift request.
 */
package com.renrero.next.fragments.stickers;

import io.reactivex.functions.Consumer;

final class NoOpConsumer implements Consumer<Throwable> {
    final StoreItemHolder holder;

    NoOpConsumer(StoreItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void accept(Throwable throwable) throws Exception {
    }
}
