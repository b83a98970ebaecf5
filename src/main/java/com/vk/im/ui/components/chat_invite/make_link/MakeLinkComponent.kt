/*
 * Shows a chat's invite link in a vertical layout, built in code, of one text and two buttons.
 * onCreateView starts the first load, and the reset button loads again with invalidate set. Each
 * successful result is kept in result and written to linkView, and its dialog is passed to the
 * listener. The share button only forwards the last kept result, so it does nothing until a load
 * has succeeded.
 */
package com.vk.im.ui.components.chat_invite.make_link

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.renrero.next.R
import com.vk.core.util.Screen
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.chats.ChatLoadInviteLinkCmd
import com.vk.im.engine.models.chats.ChatInviteLinkResult
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.components.ViewComponent
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The link that invites to a chat: loaded from the server with the chat, shared on a tap, and
 * made anew (the old one then stops working) on another.
 */
class MakeLinkComponent(private val context: Context, private val engine: ImEngine, private val dialogId: Int) : ViewComponent() {

    interface Listener {
        fun onLinkLoaded(result: ChatInviteLinkResult)

        fun onDialogLoaded(dialog: Dialog)
    }

    private var listener: Listener? = null
    /**
     * Null until a load succeeds; after that it holds the latest successful result, even when a
     * later reload fails.
     */
    private var result: ChatInviteLinkResult? = null
    private var linkView: TextView? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, stub: ViewStub?, savedInstanceState: Bundle?): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
        val link = TextView(context)
        link.setText(R.string.vkim_chat_make_link_loading)
        val share = Button(context)
        share.setText(R.string.vkim_chat_make_link_share)
        share.setOnClickListener { result?.let { listener?.onLinkLoaded(it) } }
        val reset = Button(context)
        reset.setText(R.string.vkim_chat_make_link_reset)
        // Passing true asks the command for a new link instead of the current one.
        reset.setOnClickListener { load(true) }
        layout.addView(link)
        layout.addView(share)
        layout.addView(reset)
        linkView = link
        load(false)
        return layout
    }

    private fun load(invalidate: Boolean) {
        // The subscription is added to the component's disposables, and its callbacks run on the
        // main thread because they touch views. A failure leaves result as it was and only
        // replaces the text with the common error.
        addDisposable(engine.executeAsync(this, ChatLoadInviteLinkCmd(dialogId, invalidate, true, this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    result = it
                    linkView?.text = it.link
                    listener?.onDialogLoaded(it.dialog)
                }, { linkView?.setText(R.string.vkim_error_common) }))
    }

    override fun onDestroyView() {
        // Results that arrive after this still update result and the listener, but touch no view,
        // because linkView is then null.
        linkView = null
    }
}
