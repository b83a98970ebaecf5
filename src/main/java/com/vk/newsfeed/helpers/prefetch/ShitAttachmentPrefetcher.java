/*
 * Lists a ShitAttachment entry's images for prefetching: index 0 is the entry's main photo, and
 * each later index is one of its cards' photos. getItemCount adds one for that main photo, so its
 * numbering matches getItemUrl.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.newsfeed.entries.NewsEntry;
import com.vk.dto.newsfeed.entries.ShitAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.ui.entries.AttachmentState;

public final class ShitAttachmentPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        // Starts at one, so an entry of another type, or one without cards, still reports the
        // main-photo slot.
        int itemCount = 1;
        NewsEntry entry = state.entry;
        if (!(entry instanceof ShitAttachment)) {
            entry = null;
        }
        ShitAttachment attachment = (ShitAttachment) entry;
        if ((attachment != null ? attachment.getCards() : null) != null) {
            // For two cards the count is 3: index 0 is the main photo, and 1 and 2 are the cards.
            return attachment.getCards().size() + 1;
        }
        return itemCount;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        String imageUrl = null;
        // Index 0 never reads the cards, so it works when the card list is null.
        if (index == 0) {
            NewsEntry entry = state.entry;
            if (!(entry instanceof ShitAttachment)) {
                entry = null;
            }
            ShitAttachment attachment = (ShitAttachment) entry;
            if (attachment != null) {
                return attachment.getPhotoUrl();
            }
            return null;
        }
        NewsEntry entry = state.entry;
        if (!(entry instanceof ShitAttachment)) {
            entry = null;
        }
        ShitAttachment attachment = (ShitAttachment) entry;
        // Other indexes are shifted down by one for the card lookup, and a card without a photo gives null.
        // With no card list at all, the main photo is returned again.
        if ((attachment != null ? attachment.getCards() : null) != null) {
            // For index 2 this reads the card at position 1; an index past the cards gives null
            // through getOrNull.
            ShitAttachment.Card card = kotlin.collections.CollectionsKt.getOrNull(attachment.getCards(), index - 1);
            if (card != null) {
                PhotoAttachment photo = card.getPhoto();
                if (photo != null) {
                    imageUrl = photo.getImageUrl();
                }
            }
            return imageUrl;
        } else if (attachment != null) {
            return attachment.getPhotoUrl();
        } else {
            return null;
        }
    }
}
