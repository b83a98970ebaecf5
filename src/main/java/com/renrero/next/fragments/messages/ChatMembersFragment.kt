/*
 * Shows a chat's member names, one TextView per name, under the IM toolbar. onViewCreated runs
 * LoadMembersCmd through the IM engine off the main thread. The names are then delivered on the
 * main thread into the names list, which the adapter reads. The subscription is kept in loading
 * and disposed in onDestroyView, so a late result never reaches a destroyed view.
 */
package com.renrero.next.fragments.messages

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.renrero.next.R
import com.renrero.next.im.ImEngineHolder
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.Screen
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.dialogs.DialogMembersCmd
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Source
import com.vk.im.ui.components.common.CommonUiUtils
import com.vk.im.ui.themes.ImThemes
import com.vk.navigation.NavigationBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * A chat's members by name: the chat is loaded from the server, then its members' profiles.
 */
class ChatMembersFragment : BaseFragment2() {

    /**
     * Set in onCreateView, which runs before onViewCreated reads it.
     */
    private lateinit var toolbar: Toolbar
    /**
     * Shared by the subscriber, which replaces its contents, and the adapter, which reads them.
     */
    private val names = ArrayList<String>()
    private val adapter = Adapter()
    private var loading: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.vkim_fragment, container, false)
        // The non-null assertions require vkim_fragment to contain both the toolbar and the list
        // container.
        toolbar = v.findViewById<Toolbar>(R.id.im_toolbar)!!
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        v.findViewById<FrameLayout>(R.id.vkim_list_container)!!.addView(list)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.vkim_new_chat_participants)
        toolbar.setNavigationOnClickListener { finish() }
        // "dialog_id" must be in the arguments, as ChatMembersBuilder puts it; without it the
        // non-null assertion throws.
        loading = ImEngineHolder.getEngine().executeAsync(this, LoadMembersCmd(arguments!!.getInt("dialog_id")))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Clearing first means a repeated delivery replaces the list rather than
                    // doubling it.
                    names.clear()
                    names.addAll(it)
                    adapter.notifyDataSetChanged()
                }, { CommonUiUtils.showError(it) })
    }

    override fun onDestroyView() {
        // Disposing here stops the callback from writing into names and the adapter after the view
        // is gone.
        loading?.dispose()
        super.onDestroyView()
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = names.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            // Each row gets 16dp of padding on the sides and 12dp above and below.
            text.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = names[position]
        }
    }

    /**
     * The chat's members, each by the name of its profile, in the chat's order (the own account too)
     */
    private class LoadMembersCmd(private val dialogId: Int) : Command<List<String>>() {
        override fun execute(env: ImEngine2): List<String> {
            // The chat is fetched from the network and then read from the cache; if it is not
            // there, dialog is null and the result is empty.
            val dialog = env.submitCommandDirect(this, DialogGetCmd(dialogId, Source.NETWORK)).getCached(dialogId)
            // The members' profiles are loaded into info, and each lookup below reads from it.
            val info = env.submitCommandDirect(this, DialogMembersCmd(dialogId, Member(), true, this))
            // mapNotNull drops members that are neither user nor group and those with no cached
            // profile. Members [user 1, group 5, other] give at most two names.
            return dialog?.chatSettings?.previewMembers.orEmpty().mapNotNull {
                when {
                    it.isUser -> info.users.getCached(it.id)?.fullName
                    it.isGroup -> info.groups.getCached(it.id)?.title
                    else -> null
                }
            }
        }
    }

    class ChatMembersBuilder(dialogId: Int) : NavigationBuilder(ChatMembersFragment::class.java) {
        init {
            // The screen opens in the current IM theme, with the chat id it needs.
            withTheme(ImThemes.current())
            args.putInt("dialog_id", dialogId)
        }
    }
}
