/*
 * Finds the first item whose id matches, removes it and writes back a list with the total count
 * one lower. DocumentsFragment's delete receiver subscribes it to a cache read.
 */
package com.renrero.next.fragments.documents;

import com.vk.core.common.VkPaginationList;
import com.vk.common.cache.CacheStorage;
import com.renrero.next.api.Document;

import io.reactivex.functions.Consumer;

/** Removes a deleted document from the cached list of the user's documents. */
final class RemoveDocumentConsumer implements Consumer {
    final int id;
    final DocumentsFragment fragment;

    RemoveDocumentConsumer(final DocumentsFragment fragment, final int id) {
        this.fragment = fragment;
        this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void accept(final Object o) throws Exception {
        final VkPaginationList list = (VkPaginationList)o;
        boolean found = false;
        // Items are cast to Document, and the loop stops at the first match, so duplicate ids lose
        // one entry per broadcast.
        for (int n = 0; n != list.getItems().size(); ++n) {
            if (this.id == ((Document)list.getItems().get(n)).id) {
                found = true;
                list.getItems().remove(n);
                break;
            }
        }
        // With no match the cache is left as it was, so the total count is not lowered for a
        // document that was never cached.
        if (found) {
            CacheStorage.put("userDocs", new VkPaginationList(list.getItems(), list.getTotalCount() - 1, list.getHasMore()));
        }
    }
}
