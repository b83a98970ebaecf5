package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.Activity;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class PostPhotoPrefetcher extends PrefetchProvider {

    /**
     * The companion holds nothing, and its byte constructor only forwards to the private one.
     */
    public static final Companion Companion = new Companion((byte) 0);

    @Override
    public final int getItemCount(AttachmentState health) {
        int itemCount = 0;
        NewsEntry entry = health.entry;
        // Any entry that is not a Post is treated as absent.
        if (!(entry instanceof Post)) {
            entry = null;
        }
        Post post = (Post) entry;
        if (post != null) {
            Activity activity = post.getActivity();
            if (activity != null) {
                List<String> photo = activity.getPhotoUrls();
                if (photo != null) {
                    itemCount = photo.size();
                }
            }
        }
        // Capped at three: five photos give 3, two give 2, and a missing post or photo list gives
        // 0.
        return Math.min(itemCount, 3);
    }

    @Override
    public final String getItemText(AttachmentState health, int index) {
        NewsEntry entry = health.entry;
        if (!(entry instanceof Post)) {
            entry = null;
        }
        Post post = (Post) entry;
        if (post != null) {
            Activity activity = post.getActivity();
            if (activity != null) {
                List<String> photo = activity.getPhotoUrls();
                if (photo != null) {
                    return (String) kotlin.collections.CollectionsKt.getOrNull((List) photo, index);
                }
            }
        }
        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(byte b) {
            this();
        }
    }

}
