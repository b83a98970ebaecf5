package com.vk.stickers

import android.content.Context
import android.widget.Button
import android.widget.FrameLayout
import com.vk.dto.stickers.StickerItem

/**
 * The keyboard of stickers and emoji that the write bar opens. The sticker panels themselves
 * (StickerPanel, EmojiKeyboardController) are not built yet: it holds the pack asked for and its
 * backspace key.
 */
class StickersView(context: Context) : FrameLayout(context) {

    /**
     * What is picked on the keyboard, or from the write bar's sticker suggestions.
     */
    interface Listener {
        fun onStickerClick(stickerId: Int, sticker: StickerItem?, referrer: String?)

        fun onEmojiSelected(text: String) {}

        fun onBackspaceClick() {}

        fun getUserIds(): List<Int> = emptyList()

        companion object {
            @JvmField
            val EMPTY: Listener = object : Listener {
                override fun onStickerClick(stickerId: Int, sticker: StickerItem?, referrer: String?) {}
            }
        }
    }

    abstract class StickerClickListener : Listener

    private var listener: Listener = Listener.EMPTY
    private var stickersEnabled = true
    var packId = 0
        private set

    init {
        addView(Button(context).apply {
            text = "⌫"
            setOnClickListener { listener.onBackspaceClick() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setStickersEnabled(enabled: Boolean) {
        stickersEnabled = enabled
    }

    fun showPack(packId: Int) {
        this.packId = packId
    }

    fun onEmojiInserted() {}

    /** Closes what the keyboard has opened over the screen: nothing, while its panels are not built. */
    fun dismiss() {}
}
