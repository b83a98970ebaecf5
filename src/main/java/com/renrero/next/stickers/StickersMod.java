package com.renrero.next.stickers;

import com.vk.dto.stickers.StickersDictionaryItem;
import com.renrero.next.mods.SOVA;

/**
 * The mod's part in stickers: the switch that hides the promoted packs. The mod keeps no packs
 * of its own, so it adds nothing to the suggestions.
 */
public class StickersMod {

    public static void injectSuggestions(StickersDictionaryItem suggestions, String query) {
    }

    public static boolean disablePromoted() {
        return SOVA.prefs().getBoolean("disablePromotedStickers", false);
    }
}
