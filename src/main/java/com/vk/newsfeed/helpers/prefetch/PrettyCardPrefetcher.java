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
     * A null item or a non-pretty-card attachment gives null, which getItemCount treats as zero
     * cards.
     */
    private static List<PrettyCardAttachment.Card> getCards(AttachmentItem item) {
        Attachment attachment = item != null ? item.getAttachment() : null;
        PrettyCardAttachment pca = (PrettyCardAttachment) (attachment instanceof PrettyCardAttachment ? attachment : null);
        if (pca != null) {
            return pca.cards;
        }
        return null;
    }

    @Override
    public final int getItemCount(AttachmentState health) {
        List<PrettyCardAttachment.Card> items = getCards((AttachmentItem) (health instanceof AttachmentItem ? health : null));
        return items != null
                ? items.size()
                : 0;
    }

    @Override
    public final String getItemText(AttachmentState health, int item) {
        List<PrettyCardAttachment.Card> items = getCards((AttachmentItem) (health instanceof AttachmentItem ? health : null));
        if (items != null) {
            PrettyCardAttachment.Card card = (PrettyCardAttachment.Card) kotlin.collections.CollectionsKt.getOrNull((List) items, item);
            if (card != null) {
                Image images = card.image;
                if (images != null) {
                    // Card images are prefetched at the size closest to 224dp wide, converted to
                    // pixels for the current screen.
                    ImageSize bestImage = images.getClosestSizeByWidth(Screen.dp(224.0f));
                    if (bestImage != null) {
                        return bestImage.getUrl();
                    }
                }
            }
        }
        return null;
    }

}
