package com.vk.im.ui.components.viewcontrollers.pinned.msg

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.vk.im.engine.ImEngine
import com.vk.im.ui.forward.UiProvider

/**
 * The bar of the chat screen that shows a chat's pinned message. The engine's dialogs carry no
 * pinned message yet, so the bar stays hidden; a tap on it would open the message.
 */
class PinnedMsgController(private val activity: Activity?, private val engine: ImEngine, private val uiProvider: UiProvider) {
    private var peerId = 0
    private var callback: PinnedMsgCallback? = null
    private var view: View? = null

    fun setPeerId(peerId: Int) {
        this.peerId = peerId
    }

    fun setCallback(callback: PinnedMsgCallback?) {
        this.callback = callback
    }

    fun bindView(view: View, savedInstanceState: Bundle?) {
        this.view = view.findViewById(com.renrero.next.R.id.pinned_msg)
        this.view?.visibility = View.GONE
    }

    fun onResume() {}

    fun onPause() {}

    fun destroyView() {
        view = null
    }

    fun destroy() {
        callback = null
    }
}
