/*
 * Turns the cached stock list into a catalog. It sorts the list in place with
 * StickerListComparator, adds each item to a new StickerCatalog in that order, and installs the
 * catalog on the store through applyCatalog.
 */
package com.vk.stickers;

import com.vk.dto.stickers.StickerCatalog;
import com.vk.dto.stickers.StickerStockItem;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import io.reactivex.functions.Consumer;

final class StickerListConsumer implements Consumer<List<StickerStockItem>>
{
    final StickerStore store;

    StickerListConsumer(StickerStore store) {
        this.store = store;
    }

    @Override
    public final void accept(List<StickerStockItem> items) throws Exception {

        StickerCatalog catalog = new StickerCatalog();
        Collections.sort(items, new StickerListComparator(this));
        Iterator<StickerStockItem> iterator = items.iterator();

        while(iterator.hasNext()) {
            StickerStockItem item = iterator.next();
            catalog.add(item);
        }
        StickerStore.applyCatalog(this.store, catalog);

    }
}
