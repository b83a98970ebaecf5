/*
 * Runs as the reload callback and records the response hash as the last applied one once the new
 * catalog has been assigned.
 */
package com.vk.stickers;

import com.renrero.next.api.store.StickersUpdatesRequest;

final class ReloadRunnable implements Runnable {
    final StickersUpdatesRequest.Response response;
    final ReloadConsumer consumer;
    ReloadRunnable(ReloadConsumer consumer,StickersUpdatesRequest.Response v) {
        this.consumer = consumer;
        this.response = v;
    }

    @Override
    public final void run() {
        StickerStore.saveLastHash(this.consumer.store, this.response.hash);
    }
}
