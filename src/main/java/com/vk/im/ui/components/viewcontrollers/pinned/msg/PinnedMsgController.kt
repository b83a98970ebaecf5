package com.vk.im.ui.components.viewcontrollers.pinned.msg

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.dialog_pinned_msg.PinnedMsgState
import com.vk.im.ui.forward.UiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The bar of the chat screen that shows a chat's pinned message, as the dialog loaded from the server
 * carries it; a tap on it opens the message in the list.
 */
class PinnedMsgController(private val activity: Activity?, private val engine: ImEngine, private val uiProvider: UiProvider) {
    private val state = PinnedMsgState()
    private var callback: PinnedMsgCallback? = null
    private var view: ViewGroup? = null
    private var text: TextView? = null
    private val disposables = CompositeDisposable()

    fun setPeerId(peerId: Int) {
        state.dialogId = peerId
        render()
    }

    fun setCallback(callback: PinnedMsgCallback?) {
        this.callback = callback
    }

    fun bindView(view: View, savedInstanceState: Bundle?) {
        val bar = view.findViewById<ViewGroup>(com.renrero.next.R.id.pinned_msg) ?: return
        val text = TextView(bar.context)
        text.setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
        bar.addView(text)
        bar.setOnClickListener { state.pinnedMsg?.let { callback?.onPinnedMsgClick(0, it) } }
        this.view = bar
        this.text = text
        render()
    }

    fun onResume() {
        val peerId = state.dialogId
        if (peerId == 0) return
        state.isRefreshing = true
        disposables.add(engine.executeAsync(this, DialogGetCmd(peerId, Source.NETWORK))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dialogs ->
                    state.isRefreshing = false
                    if (peerId != state.dialogId) return@subscribe
                    state.dialogs = dialogs
                    state.markLoaded(true)
                    render()
                }, {
                    state.isRefreshing = false
                    state.error = it
                }))
    }

    fun onPause() {
        disposables.clear()
    }

    private fun render() {
        val pinned = state.pinnedMsg
        view?.visibility = if (pinned != null && !state.isHidden) View.VISIBLE else View.GONE
        text?.text = pinned?.text
    }

    fun destroyView() {
        disposables.clear()
        view = null
        text = null
    }

    fun destroy() {
        callback = null
    }
}
