package com.vk.newsfeed.helpers.prefetch;

import com.renrero.next.ui.entries.AttachmentState;

/**
 * Reports no items, and getItemText gives null for any index.
 */
public final class EmptyPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState health) {
        return 0;
    }

    @Override
    public final String getItemText(AttachmentState health, int item) {
        return null;
    }
}
