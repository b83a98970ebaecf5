package com.renrero.next.im

import android.content.Context
import com.renrero.next.fragments.stickers.StickersDetailsFragment
import com.vk.core.util.ContextUtils

/**
 * Opens the store's page of the pack a sticker seen in a message belongs to.
 */
class StickerPackLauncher(private val context: Context) {

    fun open(stickerId: Int) {
        val activity = ContextUtils.findActivity(context) ?: return
        StickersDetailsFragment.fetchAndOpen(stickerId, "message", activity, false)
    }
}
