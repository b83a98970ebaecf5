/*
 * Shows a screen where a chat invite link is created for the dialog whose id the Builder puts into
 * the arguments, and shares that link as text. The fragment builds a MakeLinkComponent in onAttach
 * and places its view into the layout container in onCreateView. The component reports back
 * through InviteLinkListener. When the dialog loads, the toolbar title switches between the chat
 * and the channel wording, and when the link loads, a title, the chat name and the link are sent
 * to the share router.
 */
package com.renrero.next.fragments.messages.chat_invite.link

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.fragments.BaseFragment2
import com.renrero.next.im.ImEngineHolder
import com.vk.im.engine.models.chats.ChatInviteLinkResult
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.components.chat_invite.make_link.MakeLinkComponent
import com.vk.im.ui.forward.ForwardRouterHolder
import com.vk.im.ui.themes.ImThemes
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.host.NavigationHost
import com.renrero.next.R

class ChatInviteLinkFragment : BaseFragment2(), NavigationHost {

    companion object {

        /**
         * The text reads like "<invite title> 'Team':" followed by a line break and the link, with
         * "?" in place of the name when the dialog has no title.
         */
        private fun buildChatInviteText(r: ChatInviteLinkFragment, result: ChatInviteLinkResult): String {
            val title = r.activity!!.getString(R.string.vkim_chat_invite_title)
            val name = result.dialog.chatSettings?.title ?: "?"
            return "$title '$name':\n${result.link}"
        }

        private fun buildChannelInviteText(r: ChatInviteLinkFragment, result: ChatInviteLinkResult): String {
            val title = r.activity!!.getString(R.string.vkim_channel_invite_link)
            val name = result.dialog.chatSettings?.title ?: "?"
            return "$title '$name':\n${result.link}"
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var linkComponent: MakeLinkComponent

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreateView, so the component already exists when its view is
        // created, and the dialog id must come from Builder.withDialogId.
        linkComponent = MakeLinkComponent(context, ImEngineHolder.getEngine(), arguments!!.getInt("dialog_id"))
        linkComponent.setListener(InviteLinkListener())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.vkim_fragment, container, false)

        // The toolbar is assigned here, before onViewCreated and the listener use it.
        toolbar = v.findViewById(R.id.im_toolbar)

        val container = v.findViewById<FrameLayout>(R.id.vkim_list_container)
        container.addView(linkComponent.createView(container, savedInstanceState))

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.vkim_chat_make_link_title)
        toolbar.setNavigationOnClickListener { finish() }
    }

    inner class InviteLinkListener : MakeLinkComponent.Listener {
        override fun onLinkLoaded(result: ChatInviteLinkResult) {
            // A dialog without chat settings is treated as a chat, not a channel.
            val isChannel = result.dialog.chatSettings?.isChannel ?: false
            val text =
                if (isChannel) buildChannelInviteText(this@ChatInviteLinkFragment, result)
                else buildChatInviteText(this@ChatInviteLinkFragment, result)
            ForwardRouterHolder.getInstance().router.share(activity!!, text)
        }

        override fun onDialogLoaded(dialog: Dialog) {
            val isChannel = dialog.chatSettings?.isChannel ?: false
            toolbar.setTitle(if (isChannel) R.string.vkim_channel_invite_link else R.string.vkim_chat_make_link_title)
        }
    }

    class Builder : NavigationBuilder(ChatInviteLinkFragment::class.java) {

        init {
            // Each screen built with this Builder gets the messaging theme that is current at
            // construction time.
            withTheme(ImThemes.current())
        }

        fun withDialogId(dialogId: Int): Builder {
            args.putInt("dialog_id", dialogId)
            return this
        }
    }
}
