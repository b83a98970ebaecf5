/*
 * Builds an immutable message-list configuration. Callers chain Builder setters, each of which
 * returns the same Builder, and then pass the Builder to the MsgListConfig constructor. The
 * constructor checks msgLimit and requires router, engine, adapter and both players to be set. It
 * then copies every field once, so later changes to the Builder do not reach a config that already
 * exists.
 */
package com.vk.im.ui.components.msg_list

import com.vk.im.engine.ImEngine
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.forward.UiProvider
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.media.audiomsg.AudioMsgPlayer
import com.vk.navigation.Router

class MsgListConfig {

    constructor(builder: Builder) {
        // The limit must be at least 1. A value of 0 or -1 throws here, and the Builder default of
        // 50 passes.
        if (builder.msgLimit <= 0)
            throw IllegalArgumentException("Illegal msgLimit value: ${builder.msgLimit}")

        // Each of these five dependencies has no default. `!!` throws NullPointerException if its
        // setter was never called.
        router = builder.router!!
        imEngine = builder.imEngine!!
        adapter = builder.adapter!!
        audioPlayer = builder.audioPlayer!!
        audioMsgPlayer = builder.audioMsgPlayer!!
        msgLimit = builder.msgLimit
        dialog = builder.dialog
        reverse = builder.reverse
        withHistory = builder.withHistory
        disableTyping = builder.disableTyping
        highlight = builder.highlight
        selectionEnabled = builder.selectionEnabled
        swipeEnabled = builder.swipeEnabled

        // A null title or subtitle becomes an empty string, so these fields are never null, while
        // source keeps a null.
        title = builder.title ?: ""
        subtitle = builder.subtitle ?: ""
        source = builder.source
    }

    val router: Router
    val imEngine: ImEngine
    val adapter: UiProvider
    val audioPlayer: AudioPlayer
    val audioMsgPlayer: AudioMsgPlayer
    val msgLimit: Int
    val dialog: Dialog?
    val reverse: Boolean
    val withHistory: Boolean
    val disableTyping: Boolean
    val highlight: Boolean
    val selectionEnabled: Boolean
    val swipeEnabled: Boolean
    /**
     * Only these three text fields are mutable after construction; every other setting stays
     * fixed.
     */
    var title: String
    var subtitle: String
    var source: String?

    class Builder {

        // The private setters mean Builder state changes only through the fluent methods below.
        var router: Router? = null; private set
        var imEngine: ImEngine? = null; private set
        var adapter: UiProvider? = null; private set
        var audioPlayer: AudioPlayer? = null; private set
        var audioMsgPlayer: AudioMsgPlayer? = null; private set
        // setMsgLimit stores any value without checking it; the constructor rejects values that
        // are not positive.
        var msgLimit = 50; private set
        var dialog: Dialog? = null; private set
        var reverse = false; private set
        var withHistory = false; private set
        var disableTyping = false; private set
        var highlight = false; private set
        var selectionEnabled = false; private set
        var swipeEnabled = false; private set
        var title: String? = null; private set
        var subtitle: String? = null; private set
        // "unknown" lasts only until setTexts runs, which overwrites it even with null.
        var source: String? = "unknown"; private set

        fun setRouter(router: Router): Builder {
            this.router = router
            return this
        }

        fun setImEngine(imEngine: ImEngine): Builder {
            this.imEngine = imEngine
            return this
        }

        fun setAdapter(adapter: UiProvider): Builder {
            this.adapter = adapter
            return this
        }

        fun setAudioPlayer(audioPlayer: AudioPlayer): Builder {
            this.audioPlayer = audioPlayer
            return this
        }

        fun setAudioMsgPlayer(audioMsgPlayer: AudioMsgPlayer): Builder {
            this.audioMsgPlayer = audioMsgPlayer
            return this
        }

        fun setMsgLimit(msgLimit: Int): Builder {
            this.msgLimit = msgLimit
            return this
        }

        fun setDialog(dialog: Dialog): Builder {
            this.dialog = dialog
            return this
        }

        fun setReverse(reverse: Boolean): Builder {
            this.reverse = reverse
            return this
        }

        fun withHistory(withHistory: Boolean): Builder {
            this.withHistory = withHistory
            return this
        }

        fun disableTyping(value: Boolean): Builder {
            this.disableTyping = value
            return this
        }

        // apply returns this Builder, so these one-liners chain the same way as the explicit
        // setters.
        fun setHighlight(highlight: Boolean) = apply { this.highlight = highlight }

        fun setSelectionEnabled(enabled: Boolean) = apply { this.selectionEnabled = enabled }

        fun setSwipeEnabled(enabled: Boolean) = apply { this.swipeEnabled = enabled }

        // All three texts are replaced together, so a null argument clears a value set earlier.
        fun setTexts(title: String?, subtitle: String?, source: String?): Builder {
            this.title = title
            this.subtitle = subtitle
            this.source = source
            return this
        }

    }

}
