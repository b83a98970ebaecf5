/*
 * Walks the given list in order and passes each dictionary item to AutoSuggestStore.indexItem with
 * the store given at construction; an empty list indexes nothing.
 */
package com.vk.stickers;

import com.vk.dto.stickers.StickersDictionaryItem;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Indexes the cached suggestion dictionary into the suggest store.
 */
final class AutoSuggestCacheConsumer implements Consumer<List<StickersDictionaryItem>> {
    final AutoSuggestStore store;

    AutoSuggestCacheConsumer(AutoSuggestStore store) {
        this.store = store;
    }

    @Override
    public final void accept(List<StickersDictionaryItem> items) {
        for (StickersDictionaryItem item : items) {
            AutoSuggestStore.indexItem(store, item);
        }
    }
}
