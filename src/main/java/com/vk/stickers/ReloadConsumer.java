/*
 * Handles a sticker-updates response. It stores the new-item and promotion counters, saves the
 * favorites hash and refreshes recents. When the server hash is non-empty and differs from the
 * saved one, it starts either a full catalog reload or, in immediate mode, only a forced
 * dictionary reload.
 */
package com.vk.stickers;

import android.text.TextUtils;

import com.renrero.next.api.store.StickersUpdatesRequest;

import io.reactivex.functions.Consumer;

final class ReloadConsumer implements Consumer<StickersUpdatesRequest.Response> {
    final StickerStore store;
    final boolean immediate;
    ReloadConsumer(StickerStore stickerStore,boolean Immediate) {
        this.store = stickerStore;
        this.immediate = Immediate;
    }

    @Override
    public final void accept(StickersUpdatesRequest.Response v) throws Exception {
        this.store.setNumNewItems(v.numNewItems);
        this.store.setNumGlobalPromotions(v.numGlobalPromotions);

        String previousHash = this.store.getLastHash();
        this.store.storage.saveFavoritesHash(v.favoritesHash);
        this.store.storage.refreshRecentIfStale();
        if (!TextUtils.isEmpty(v.hash) && !v.hash.equals(previousHash)) {
            if (!this.immediate) {
                // The hash is saved by ReloadRunnable only when reload runs its callback, so a
                // reload that ends in error keeps the old hash and the next response tries again.
                this.store.reload(new ReloadRunnable(this, v));
            } else {
                this.store.reloadAutoSuggest(true);
                StickerStore.saveLastHash(this.store, v.hash);
            }
        }
    }
}
