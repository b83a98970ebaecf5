/*
 * Supplies the image to prefetch for a feed entry that is a Post with an activity: the first of
 * that activity's photo URLs.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.Activity;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class ActivityPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        // Always reports one item, even when the entry has no photos; getItemUrl then returns
        // null.
        return 1;
    }

    /**
     * Goes from the entry to its activity and then to the photo list, whatever the index. A
     * non-Post entry, any missing step or an empty list gives null.
     */
    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        NewsEntry entry = state.entry;
        if (entry instanceof Post) {
            Activity activity = ((Post) entry).getActivity();
            if (activity != null) {
                List<String> photos = activity.getPhotoUrls();
                if (photos != null) {
                    return kotlin.collections.CollectionsKt.firstOrNull(photos);
                }
            }
        }
        return null;
    }
}
