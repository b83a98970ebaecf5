/*
 * Takes the cached "userDocs" list after an upload, inserts the document at index 0 and stores a
 * new list with the total count one higher and the same hasMore flag. DocumentsFragment subscribes
 * it to a cache read in its upload receiver.
 */
package com.renrero.next.fragments.documents;

import com.vk.core.common.VkPaginationList;
import com.vk.common.cache.CacheStorage;
import com.renrero.next.api.Document;

import io.reactivex.functions.Consumer;

/** Prepends an uploaded document to the cached list of the user's documents. */
final class AddDocumentConsumer implements Consumer {
    final DocumentsFragment fragment;
    final Document document;

    AddDocumentConsumer(final DocumentsFragment fragment, final Document document) {
        this.fragment = fragment;
        this.document = document;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void accept(final Object o) throws Exception {
        final VkPaginationList list = (VkPaginationList)o;
        list.getItems().add(0, this.document);
        CacheStorage.put("userDocs", new VkPaginationList(list.getItems(), list.getTotalCount() + 1, list.getHasMore()));
    }
}
