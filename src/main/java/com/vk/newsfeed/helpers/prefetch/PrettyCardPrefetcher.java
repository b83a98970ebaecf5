/*
 * Lists one image URL per card of a pretty-card attachment for prefetching. Both methods get the
 * cards through getCards, so a state that is not an AttachmentItem holding a PrettyCardAttachment
 * gives 0 and null.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.core.util.Screen;
import com.vk.dto.common.Attachment;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.newsfeed.items.AttachmentItem;
import com.renrero.next.attachments.PrettyCardAttachment;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class PrettyCardPrefetcher extends PrefetchProvider {

    /**
     * Returns null for a null item, for a non-card attachment and when the attachment has no card
     * list.
     */
    private static List<PrettyCardAttachment.Card> getCards(AttachmentItem item) {
        Attachment attachment = item != null ? item.getAttachment() : null;
        PrettyCardAttachment cardAttachment = (PrettyCardAttachment) (attachment instanceof PrettyCardAttachment ? attachment : null);
        if (cardAttachment != null) {
            return cardAttachment.cards;
        }
        return null;
    }

    @Override
    public final int getItemCount(AttachmentState state) {
        List<PrettyCardAttachment.Card> cards = getCards((AttachmentItem) (state instanceof AttachmentItem ? state : null));
        return cards != null
                ? cards.size()
                : 0;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        List<PrettyCardAttachment.Card> cards = getCards((AttachmentItem) (state instanceof AttachmentItem ? state : null));
        if (cards != null) {
            // Picks the image size whose width is closest to Screen.dp(224f). An out-of-range
            // index, a card without an image or no matching size gives null; for three cards,
            // index 3 gives null.
            PrettyCardAttachment.Card card = kotlin.collections.CollectionsKt.getOrNull(cards, index);
            if (card != null) {
                Image image = card.image;
                if (image != null) {
                    ImageSize size = image.getClosestSizeByWidth(Screen.dp(224.0f));
                    if (size != null) {
                        return size.getUrl();
                    }
                }
            }
        }
        return null;
    }

}
