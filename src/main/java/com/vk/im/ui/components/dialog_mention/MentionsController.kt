/*
 * Searches a group chat's preview members for names starting with a query and shows the matches in
 * a RecyclerView it builds itself. search first reads the dialog from the cache, then loads those
 * members' users and groups from the network, filters them by name and hands the result to show.
 * show stores the items and their names for the adapter and tells the callback. Each new search,
 * onPause and destroy dispose the request in flight, so one search at most is pending.
 */
package com.vk.im.ui.components.dialog_mention

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetCmd
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.MentionsData
import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.collection.IntCollectionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Locale

/**
 * The members of a chat whose names start with what is typed after "@", to pick one to mention
 */
class MentionsController(private val engine: ImEngine) {
    private var callback: MentionsCallback? = null
    private var list: RecyclerView? = null
    private var items: List<Member> = emptyList()
    /**
     * Names for the current items, replaced together with items in show so the adapter reads both
     * from the same result.
     */
    private var info = MembersInfo()
    private var request: Disposable? = null

    fun setCallback(callback: MentionsCallback?) {
        this.callback = callback
    }

    fun createView(parent: ViewGroup, savedInstanceState: Bundle?): View {
        val recycler = RecyclerView(parent.context)
        recycler.layoutManager = LinearLayoutManager(parent.context)
        recycler.adapter = Adapter()
        list = recycler
        return recycler
    }

    /**
     * Looks for the members of a chat matching the query; no query stops the search
     */
    fun search(peerId: Int, query: String?) {
        // Disposing first keeps an earlier, slower search from overwriting this one's result.
        request?.dispose()
        // A null query, or a peer id below 2000000000, ends with an empty list at once, without a
        // call to the engine.
        if (query == null || peerId < 2000000000) {
            show(MentionsData(MentionsData.Result(emptyList()), MembersInfo()))
            return
        }
        request = engine.executeAsync(this, DialogGetCmd(IntCollectionUtils.single(peerId), Source.CACHE))
                .flatMap { dialogs ->
                    val ids = ContentIds()
                    // Only the chat's preview members are searched; a dialog missing from the
                    // cache gives none, so the result is empty.
                    val members = dialogs.get(peerId)?.chatSettings?.previewMembers.orEmpty()
                    // Users and groups go into separate id sets; a member that is neither is left
                    // out of the request, and its name reads empty.
                    members.forEach { if (it.isUser) ids.userIds.add(it.id) else if (it.isGroup) ids.groupIds.add(it.id) }
                    // Matching ignores case in the default locale: query "an" matches "Anna Smith"
                    // but not "Ivan Anov", and an empty query matches every member.
                    engine.executeAsync(this, GetMembersCommand.Builder().setIds(ids).setSource(Source.ACTUAL).build())
                            .map { info -> MentionsData(MentionsData.Result(members.filter { name(it, info).lowercase(Locale.getDefault()).startsWith(query.lowercase(Locale.getDefault())) }), info) }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it) }, { show(MentionsData(MentionsData.Result(emptyList()), MembersInfo())) })
    }

    private fun name(member: Member, info: MembersInfo): String {
        // A group's title, or a user's first and last names in the nominative joined by a space; a
        // member not found in info gives an empty name.
        val name = if (member.isGroup) info.groups.get(member.id)?.title else info.users.get(member.id)?.let { "${it.firstNameNom} ${it.lastNameNom}" }
        return name.orEmpty()
    }

    private fun show(data: MentionsData) {
        items = data.result.items
        info = data.membersInfo
        list?.adapter?.notifyDataSetChanged()
        callback?.onMentionsLoaded(data)
    }

    fun onResume() {}

    fun onPause() {
        request?.dispose()
    }

    fun destroyView() {
        list = null
    }

    fun destroy() {
        request?.dispose()
        callback = null
    }

    private inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            text.setPadding(Screen.dp(16), Screen.dp(12), Screen.dp(16), Screen.dp(12))
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val member = items[position]
            (holder.itemView as TextView).text = name(member, info)
            // The member is fixed when the row is bound, while info is read when the row is
            // tapped.
            holder.itemView.setOnClickListener { callback?.onMentionSelected(member, info) }
        }
    }
}
