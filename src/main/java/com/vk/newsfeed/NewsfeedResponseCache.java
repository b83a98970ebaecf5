/*
 * Keeps newsfeed responses keyed by their integer offset in a SparseArray, so a stored page can
 * later be read once and dropped with takeResponse.
 */
package com.vk.newsfeed;

import android.util.SparseArray;

import com.renrero.next.api.newsfeed.NewsfeedGet;

/**
 * Кэш загруженных ответов ленты.
 */
public final class NewsfeedResponseCache {
    private SparseArray<NewsfeedGet.Response> responses = new SparseArray<NewsfeedGet.Response>();

    public final void putResponse(int offset, NewsfeedGet.Response response) {
        // Any response already stored at the same offset is replaced.
        responses.put(offset, response);
    }

    public final boolean hasResponse(int offset) {
        // A stored null counts as absent.
        return responses.get(offset) != null;
    }

    public final void removeResponse(int offset) {
        responses.delete(offset);
    }

    /**
     * Returns null when nothing is stored for the offset; either way the slot is empty afterwards,
     * so a second call returns null.
     */
    public final NewsfeedGet.Response takeResponse(int offset) {
        NewsfeedGet.Response response = responses.get(offset);
        responses.delete(offset);
        return response;
    }

}
