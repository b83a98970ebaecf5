package com.renrero.next.stickers;

import com.vk.dto.common.Attachment;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.dto.stickers.StickersDictionaryItem;
import com.vk.imageloader.view.VKImageView;
import com.vk.stickers.StickerStore;
import com.vk.im.engine.models.attaches.Attach;
import com.renrero.next.mods.SOVA;
import com.vk.stickers.views.VKStickerCachedImageView;

/**
 * The mod's part in stickers: the switch that hides the promoted packs. The mod keeps no packs
 * of its own, so it adds nothing to the suggestions.
 */
public class StickersMod {

    public static void injectSuggestions(StickersDictionaryItem suggestions, String query) {
    }

    /**
     * The mod caches no sticker images, so a sticker view always loads from the network.
     */
    public static boolean loadCached(VKStickerCachedImageView view, int stickerId) {
        return false;
    }

    /**
     * The attach a sticker picked in a chat is sent as, when the mod sends it its own way; it has
     * no way of its own, so the sticker is sent as picked (null).
     */
    public static Attach modifyStickerIM(StickerItem sticker) {
        return null;
    }

    /**
     * The attachment a sticker picked under a post is sent as, when the mod sends it its own way;
     * like modifyStickerIM, none (null): the sticker is sent as picked.
     */
    public static Attachment modifyStickerNews(StickerItem sticker) {
        return null;
    }

    /**
     * Shows a sticker in a keyboard cell: the mod has nothing of its own to show, so the sticker's
     * picture at that size.
     */
    public static void load(VKStickerCachedImageView view, StickerItem sticker, int size) {
        view.loadSticker(sticker.getImageUrl(size), sticker.getId());
    }

    /**
     * Shows a sticker's preview picture from the mod's own pictures; it has none, so the picture
     * already loaded stays.
     */
    public static void loadIfSova(VKImageView view, String url) {
    }

    /**
     * The pack of a sticker the mod knows of: the mod keeps no packs of its own, so the user's
     * pack that holds it, or null.
     */
    public static StickerStockItem getPackByStickId(int stickerId) {
        for (StickerStockItem pack : StickerStore.getInstance().getStockItems()) {
            for (StickerItem sticker : pack.getStickers()) {
                if (sticker.getId() == stickerId) return pack;
            }
        }
        return null;
    }

    public static boolean disablePromoted() {
        return SOVA.prefs().getBoolean("disablePromotedStickers", false);
    }
}
