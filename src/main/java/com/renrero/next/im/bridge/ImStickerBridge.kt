/*
 * Exposes the app's StickerStore singleton to the messenger UI: refreshing, checking for a sticker
 * by id and whether animation is available, plus opening a pack by id through StickerPackLauncher.
 */
package com.renrero.next.im.bridge

import android.content.Context
import com.vk.im.ui.forward.StickersBridge
import com.vk.stickers.StickerStore
import com.renrero.next.im.StickerPackLauncher

object ImStickerBridge : StickersBridge {
    override fun refreshStickers() {
        StickerStore.getInstance().refresh()
    }

    override fun openStickerPack(context: Context, id: Int) {
        StickerPackLauncher(context).open(id)
    }

    override fun hasSticker(id: Int): Boolean {
        return StickerStore.getInstance().hasStockItemWithId(id)
    }

    override fun isAnimationEnabled(): Boolean {
        return StickerStore.getInstance().isAnimationAvailable
    }
}
