package com.vk.stickers;

import com.vk.dto.stickers.StickerItem;

/**
 * The menu of a suggested sticker's preview: send it as a tap on it would, add it to the
 * favorites or take it out, or close the preview.
 */
final class StickerSuggestionsPopupListener implements StickerPreviewView.StickerMenuListener {
    final StickerSuggestionsPopup popup;

    StickerSuggestionsPopupListener(StickerSuggestionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSendSticker(int stickerId) {
        StickerItem sticker = popup.suggestions.getStickerById(stickerId);
        if (sticker != null) {
            ((StickerSuggestionsPopup.SuggestionsAdapter) popup.suggestionsList.getAdapter())
                    .onStickerClicked(sticker, true, popup.suggestionsList.getContext());
        }
        popup.previewPopup.hide(true);
    }

    @Override
    public void onFavoriteToggled(StickerItem sticker) {
        StickerStore store = StickerStore.getInstance();
        if (store.containsSticker(sticker.getId())) {
            store.removeRecentSticker(sticker);
        } else {
            store.addRecentSticker(sticker);
        }
        popup.previewPopup.hide(true);
    }

    @Override
    public void onPreviewClicked() {
        popup.previewPopup.hide(true);
    }
}
