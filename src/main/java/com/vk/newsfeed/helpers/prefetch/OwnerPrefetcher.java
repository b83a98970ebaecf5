package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.Owner;
import com.vk.dto.newsfeed.WithOwner;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.ui.entries.AttachmentState;

public final class OwnerPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        return 1;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        NewsEntry entry = state.entry;
        // Works for any entry implementing WithOwner. An entry without an owner gives null
        // despite the count of 1.
        if (entry instanceof WithOwner) {
            Owner owner = ((WithOwner) entry).getOwner();
            if (owner != null) {
                return owner.getPhoto();
            }
        }
        return null;
    }
}
