package com.vk.newsfeed.helpers.prefetch;

import com.renrero.next.ui.entries.AttachmentState;

/**
 * Reports no items, and getItemUrl gives null for any index.
 */
public final class EmptyPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        return 0;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        return null;
    }
}
