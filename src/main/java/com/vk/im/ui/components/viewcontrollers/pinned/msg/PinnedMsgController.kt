/*
 * Shows a chat's pinned message in a bar built inside the screen's pinned_msg view, keeping the
 * chat id, the loaded dialogs and the hidden flag in one PinnedMsgState that render reads.
 * setPeerId picks the chat, bindView builds the bar, onResume starts listening for changes and
 * loads, and onPause or destroyView dispose every pending load. Loads and unpins run on the engine
 * and their results come back on the main thread. Taps on the bar reach the PinnedMsgCallback.
 */
package com.vk.im.ui.components.viewcontrollers.pinned.msg

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.events.ChangedAction
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.dialog_pinned_msg.PinnedMsgCallbackAdapter
import com.vk.im.ui.components.dialog_pinned_msg.PinnedMsgState
import com.vk.im.ui.forward.UiProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The bar of the chat screen that shows a chat's pinned message, as the dialog loaded from the server
 * carries it, loaded again when the chat's messages change; a tap on it opens the message in the list, its hide
 * button hides the bar.
 */
class PinnedMsgController(private val activity: Activity?, private val engine: ImEngine, private val uiProvider: UiProvider) {
    /**
     * Shared by every load, show and hide; render reads only this state.
     */
    private val state = PinnedMsgState()
    private val callbacks = PinnedMsgCallbackAdapter(this)
    /**
     * Receives openPinnedMsg's taps; destroy drops it.
     */
    private var callback: PinnedMsgCallback? = null
    private var view: ViewGroup? = null
    private var text: TextView? = null
    private val disposables = CompositeDisposable()

    /**
     * Only redraws; the new chat's dialog is loaded by reloadPinnedMsg or on the next onResume.
     */
    fun setPeerId(peerId: Int) {
        state.dialogId = peerId
        render()
    }

    fun setCallback(callback: PinnedMsgCallback?) {
        this.callback = callback
    }

    /**
     * Does nothing when the layout has no pinned_msg view.
     */
    fun bindView(view: View, savedInstanceState: Bundle?) {
        val bar = view.findViewById<ViewGroup>(com.renrero.next.R.id.pinned_msg) ?: return
        val text = TextView(bar.context)
        // The 48dp end padding keeps the text clear of the hide button placed at the end.
        text.setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(48), Screen.dp(8))
        bar.addView(text)
        val hide = TextView(bar.context)
        hide.setText(com.renrero.next.R.string.vkim_pinned_msg_hide)
        hide.setPadding(Screen.dp(12), Screen.dp(8), Screen.dp(12), Screen.dp(8))
        hide.setOnClickListener { callbacks.onHideClick() }
        bar.addView(hide, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END))
        bar.setOnClickListener { callbacks.onPinnedMsgClick() }
        this.view = bar
        this.text = text
        // Draws whatever state was loaded before the view existed.
        render()
    }

    /**
     * Loads the pinned message, and again whenever the chat's messages change (a message pinned among them)
     */
    fun onResume() {
        // Reads dialogId when each event arrives, so it follows later setPeerId calls; each
        // onResume adds a subscription, so it must pair with onPause.
        disposables.add(engine.observeEvents()
                .filter { it is ChangedAction && it.msgIds.indexOfKey(state.dialogId) >= 0 }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { reloadPinnedMsg() })
        reloadPinnedMsg()
    }

    fun onPause() {
        // Also disposes loads and unpins still pending, so their results are dropped.
        disposables.clear()
    }

    fun openPinnedMsg() {
        // Nothing happens without a pinned message or a callback; the local id passed is always 0.
        state.pinnedMsg?.let { callback?.onPinnedMsgClick(0, it) }
    }

    fun showPinnedMsg(showPinnedFromStart: Boolean) {
        state.isHidden = false
        render()
    }

    fun hidePinnedMsg() {
        // Reloads never clear this flag, so a newly pinned message stays hidden until
        // showPinnedMsg.
        state.isHidden = true
        render()
    }

    /**
     * Unpins the chat's message on the server, then loads the dialog again
     */
    fun unpinMsg() {
        // Taken now, so a later setPeerId does not change which chat is unpinned.
        val peerId = state.dialogId
        disposables.add(engine.executeAsync(this, UnpinCmd(peerId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reloadPinnedMsg() }, { state.error = it }))
    }

    fun reloadPinnedMsg() {
        val peerId = state.dialogId
        // 0 means no chat is set yet, so nothing is loaded.
        if (peerId == 0) return
        state.isRefreshing = true
        disposables.add(engine.executeAsync(this, DialogGetCmd(peerId, Source.NETWORK))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dialogs ->
                    state.isRefreshing = false
                    // Drops a stale reply: after setPeerId(5) then setPeerId(7), the reply for 5
                    // is ignored.
                    if (peerId != state.dialogId) return@subscribe
                    state.dialogs = dialogs
                    state.markLoaded(true)
                    render()
                }, {
                    state.isRefreshing = false
                    state.error = it
                }))
    }

    /**
     * Touches no view before bindView or after destroyView.
     */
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

    private class UnpinCmd(private val peerId: Int) : Command<Int>() {
        /**
         * Calls messages.unpin for the peer; the parser returns 1 whatever the response holds.
         */
        override fun execute(env: ImEngine2): Int = object : ApiRequest<Int>() {
            override fun execute(context: ApiCallContext): Int = context.execute(ApiExtendedRequest.Builder()
                    .method("messages.unpin")
                    .param("peer_id", peerId)
                    .version("5.84")
                    .build()) { 1 }
        }.call(env.apiManager)
    }
}
