/*
 * Connects long taps in the suggestion list to the popup's sticker preview, which it shows, hides
 * or closes.
 */
package com.vk.stickers;

import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;

final class StickerSuggestionsLongTapListener implements SuggestionsRecyclerView.LongTapListener {
    final StickerSuggestionsPopup popup;

    StickerSuggestionsLongTapListener(StickerSuggestionsPopup popup) {
        super();
        this.popup = popup;
    }

    @Override
    public final void onPreviewHidden() {
        popup.previewPopup.closeContent();
    }

    @Override
    public final void onStickerLongTap(int stickerId) {
        StickerItem sticker = popup.suggestions.getStickerById(stickerId);
        if (sticker != null) {

            StickerStore stickerStore = StickerStore.getInstance();
            StickerStockItem featuredItem = stickerStore.getFeaturedItem(stickerId);

            // Permission requires a featured pack for the sticker, that pack being available, and
            // the sticker being allowed. An id missing from the current suggestions shows nothing.
            boolean hasPermission = featuredItem != null && featuredItem.isAvailable() && sticker.isAllowed();

            popup.previewPopup.show(sticker, StickerStore.getInstance().containsSticker(stickerId), hasPermission);
        }
    }

    @Override
    public final void onLongTapEnd() {
        popup.previewPopup.hide(false);
    }
}
