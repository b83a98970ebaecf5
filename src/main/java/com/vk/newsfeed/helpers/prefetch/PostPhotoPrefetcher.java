/*
 * Lists up to three photo URLs from a Post's activity for prefetching. getItemCount caps the count
 * at three, while getItemUrl looks up any index in the full list, so callers that stay below the
 * count never go past the third photo. Non-Post entries, a missing activity or a null photo list
 * give 0 and null.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.Activity;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class PostPhotoPrefetcher extends PrefetchProvider {

    public static final Companion Companion = new Companion((byte) 0);

    @Override
    public final int getItemCount(AttachmentState state) {
        int itemCount = 0;
        NewsEntry entry = state.entry;
        if (!(entry instanceof Post)) {
            entry = null;
        }
        Post post = (Post) entry;
        if (post != null) {
            Activity activity = post.getActivity();
            if (activity != null) {
                List<String> photos = activity.getPhotoUrls();
                if (photos != null) {
                    itemCount = photos.size();
                }
            }
        }
        // For five photos this gives 3, and for two it gives 2.
        return Math.min(itemCount, 3);
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        NewsEntry entry = state.entry;
        if (!(entry instanceof Post)) {
            entry = null;
        }
        Post post = (Post) entry;
        if (post != null) {
            Activity activity = post.getActivity();
            if (activity != null) {
                List<String> photos = activity.getPhotoUrls();
                if (photos != null) {
                    // An out-of-range index gives null through getOrNull instead of throwing.
                    return kotlin.collections.CollectionsKt.getOrNull(photos, index);
                }
            }
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

}
