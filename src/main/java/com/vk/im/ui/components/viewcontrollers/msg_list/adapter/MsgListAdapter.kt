/*
 * Supplies message-list rows to a RecyclerView from an EntryList plus the dialog, member,
 * selection, counter, audio and sticker state held here. Setters that change what rows display
 * call notifyDataSetChanged. Updates for users, emails, groups, audio and stickers go straight to
 * every holder in the HolderRegistry without a rebind. onCreateViewHolder registers each new
 * holder and routes its clicks to the MsgListCallback by message localId. onBindViewHolder copies
 * the current state into the holder's data object before binding, and ItemIdCalculator supplies
 * the item ids.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.im.engine.internal.stickers.EngineCallback
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.engine.utils.collection.emptyIntSet
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.MsgViewHolder
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.EntryList
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.MsgEntry
import com.vk.im.ui.media.audio.AudioTrack
import com.vk.im.ui.media.audiomsg.AudioMsgTrack
import com.vk.im.ui.utils.HolderRegistry
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.im.ui.views.span.HashtagSpanCallback
import com.vk.im.ui.views.span.MentionSpanCallback
import com.vk.im.ui.views.sticker.StickerAnimationState

class MsgListAdapter(private val context: Context, inflater: LayoutInflater) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val imageLoader = AvatarHelper()
    private val viewHolderFactory = ViewHolderFactory(context, inflater, imageLoader)
    private val itemIdCalculator = ItemIdCalculator()
    /**
     * Holds every holder made by onCreateViewHolder; the broadcast setters reach rows through it
     * without rebinding. It is emptied in onDetachedFromRecyclerView.
     */
    private val holders = HolderRegistry<ItemHolder>()

    private var dialog: Dialog? = null
    private var currentMember = Member()
    private var entries = EntryList()
    private var membersInfo = MembersSimpleInfo()
    private var membersCount: Int = 0
    /**
     * Starts at -1 and is passed to holders as data.index on each bind.
     */
    private var highlightPosition: Int = -1

    private var isChat: Boolean = false
    /**
     * Last seen dialog.inRead, compared in setDialog to decide whether to rebind.
     */
    private var lastInRead: Int = 0

    private var audioTrack: AudioTrack? = null
    private var audioMsgTrack: AudioMsgTrack? = null

    private var listener: MsgListCallback? = null
    private var engineCallback: EngineCallback? = null
    private var spanListener: MentionSpanCallback? = null
    private var spanLongListener: HashtagSpanCallback? = null

    private var selection: IntSet = emptyIntSet()

    private var primaryCounts = SparseIntArray()
    private var secondaryCounts = SparseIntArray()

    private var stickerState = StickerAnimationState.PLAY

    init {
        // With stable ids, getItemId must give the same id to the same logical entry after the
        // list changes.
        setHasStableIds(true)
    }

    /**
     * A linear scan from the end that recomputes each id, and each computation also scans back
     * over entries of the same message, so cost grows with list size. Returns NO_POSITION when
     * nothing matches.
     */
    fun findPositionByItemId(itemId: Long): Int {
        for (i in entries.count() - 1 downTo 0) {
            if (itemId == getItemId(i)) {
                return i
            }
        }

        return RecyclerView.NO_POSITION
    }

    fun getLastEntry(): MsgEntry? {
        return entries.getEntry(entries.lastIndex())
    }

    fun getEntry(position: Int): MsgEntry? {
        return entries.getEntry(position)
    }

    /**
     * Updates only MsgViewHolder instances currently at this position. The stored selection set is
     * unchanged, so a later rebind uses whatever setSelection last provided.
     */
    fun setItemChecked(position: Int, checked: Boolean) {
        for (item in holders.all()) {
            if (item.adapterPosition == position) {
                (item as? MsgViewHolder)?.onSelectionChanged(checked)
            }
        }
    }

    /**
     * Replaces both maps by reference and rebinds all rows; updateUnreadState and onBindViewHolder
     * read from them.
     */
    fun setCounts(primaryCounts: SparseIntArray, secondaryCounts: SparseIntArray) {
        this.primaryCounts = primaryCounts
        this.secondaryCounts = secondaryCounts
        notifyDataSetChanged()
    }

    fun setEngineCallback(engineCallback: EngineCallback) {
        this.engineCallback = engineCallback
    }

    fun setMember(member: Member) {
        // Rebinds only when the new member differs by equals.
        if (currentMember != member) {
            currentMember = member
            notifyDataSetChanged()
        }
    }

    fun setMembersInfo(membersInfo: MembersSimpleInfo) {
        this.membersInfo = membersInfo
        notifyDataSetChanged()
    }

    /**
     * A null dialog resets isChat and membersCount but leaves lastInRead as it was.
     */
    fun setDialog(dialog: Dialog?) {
        this.dialog = dialog
        if (dialog == null) {
            isChat = false
            membersCount = 0
            notifyDataSetChanged()
            return
        }

        // Each field that changed triggers its own notifyDataSetChanged, so one call can notify up
        // to three times.
        val isChat = dialog.peerType == PeerType.CHAT
        if (this.isChat != isChat) {
            this.isChat = isChat
            notifyDataSetChanged()
        }

        if (lastInRead != dialog.inRead) {
            lastInRead = dialog.inRead
            notifyDataSetChanged()
        }

        if (membersCount != dialog.membersCount) {
            membersCount = dialog.membersCount
            notifyDataSetChanged()
        }
    }

    /**
     * Looks each id up in the current membersInfo, so setMembersInfo must come first for new users
     * to be found. Ids without a user are skipped, and holders are told directly with no rebind.
     */
    fun setUsers(users: IntCollection) {
        users.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                val user = membersInfo.users.get(id)
                if (user != null) {
                    for (item in holders.all()) {
                        item.onUserUpdated(user)
                    }
                }
            }
        })
    }

    fun setSelection(selection: IntSet) {
        this.selection = selection
        notifyDataSetChanged()
    }

    fun setListener(listener: MsgListCallback) {
        this.listener = listener
        notifyDataSetChanged()
    }

    /**
     * Replaces the whole list and rebinds every row; item ids are then computed from the new list.
     */
    fun setEntries(entryList: EntryList) {
        entries = entryList
        notifyDataSetChanged()
    }

    fun setAudioTrack(track: AudioTrack) {
        audioTrack = track
        for (item in holders.all()) {
            item.onAudioTrackChanged(track)
        }
    }

    fun setAudioMsgTrack(track: AudioMsgTrack) {
        audioMsgTrack = track
        for (item in holders.all()) {
            item.onAudioMsgTrackChanged(track)
        }
    }

    fun setSpanListener(spanListener: MentionSpanCallback) {
        this.spanListener = spanListener
        notifyDataSetChanged()
    }

    fun setSpanLongListener(spanLongListener: HashtagSpanCallback) {
        this.spanLongListener = spanLongListener
        notifyDataSetChanged()
    }

    /**
     * Holders hear about a state only when it differs from the current one, while
     * refreshStickerState resends it unconditionally.
     */
    fun setStickerState(state: StickerAnimationState) {
        if (stickerState != state) {
            stickerState = state
            for (item in holders.all()) {
                item.onStickerStateChanged(state)
            }
        }
    }

    /**
     * Returns the entry's time, not the RecyclerView item id from getItemId.
     */
    fun getEntryId(position: Int): Long {
        val entry = entries.entryAt(position)
        return entry.time
    }

    fun refreshStickerState() {
        for (item in holders.all()) {
            item.onStickerStateChanged(stickerState)
        }
    }

    fun setEmails(emails: IntCollection) {
        emails.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                val email = membersInfo.emails.get(id)
                if (email != null) {
                    for (item in holders.all()) {
                        item.onEmailUpdated(email)
                    }
                }
            }
        })
    }

    /**
     * Rebinds each registered MsgViewHolder that still has an adapter position; holders at
     * NO_POSITION are skipped.
     */
    fun notifyMsgHoldersChanged() {
        for (item in holders.all()) {
            if (item is MsgViewHolder) {
                val position = item.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position)
                }
            }
        }
    }

    fun setGroups(groups: IntCollection) {
        groups.forEach(object : IntCollection.IdListener {
            override fun onItem(id: Int) {
                val group = membersInfo.groups.get(id)
                if (group != null) {
                    for (item in holders.all()) {
                        item.onGroupUpdated(group)
                    }
                }
            }
        })
    }

    /**
     * On an empty list count() - 1 is -1, so no valid position counts as last.
     */
    fun isLastPosition(position: Int): Boolean {
        return position == entries.count() - 1
    }

    /**
     * Forwards onDetached to every registered holder but keeps them all in the registry.
     */
    fun onHoldersDetached() {
        for (item in holders.all()) {
            item.onDetached()
        }
    }

    fun setSelectedPosition(position: Int) {
        highlightPosition = position
        notifyDataSetChanged()
    }

    /**
     * Positions missing from the maps default to 0 primary and 1 secondary.
     */
    fun updateUnreadState(position: Int) {
        val primary = primaryCounts.get(position, 0)
        val secondary = secondaryCounts.get(position, 1)
        for (item in holders.all()) {
            item.onCountsChanged(position, primary, secondary)
        }
    }

    fun updateHolderAt(position: Int) {
        for (item in holders.all()) {
            item.getExtraView(position)
        }
    }

    // RecyclerView.Adapter impl --->

    override fun getItemCount(): Int {
        return entries.count()
    }

    override fun getItemId(position: Int): Long {
        return itemIdCalculator.computeItemId(entries, position)
    }

    override fun getItemViewType(position: Int): Int {
        return entries.entryAt(position).type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ItemHolder
        val data = itemHolder.data

        // Every data field is reassigned on each bind, so a recycled holder keeps nothing from its
        // previous position. Neighbours are taken at position - 1 and position + 1 through the
        // nullable getEntry.
        data.currEntry = entries.getEntry(position)
        data.prevEntry = entries.getEntry(position - 1)
        data.nextEntry = entries.getEntry(position + 1)
        data.dialog = dialog
        data.member = currentMember
        data.membersInfo = membersInfo
        data.unreadCount = membersCount
        data.lastInRead = lastInRead
        data.isSelected = isChat
        data.timeThreshold = entries.timeThreshold
        data.pendingIds = selection
        data.positionMap = primaryCounts
        data.offsetMap = secondaryCounts
        data.audioTrack = audioTrack
        data.audioMsgTrack = audioMsgTrack
        data.stickerState = stickerState
        data.syncState = engineCallback
        data.index = highlightPosition
        data.linkSpan = spanListener
        data.hashtagSpan = spanLongListener
        data.listener = listener

        itemHolder.bind(data)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = viewHolderFactory.createHolder(parent, viewType)

        // The listener reads adapterPosition at click time, so it follows the row after moves.
        // Rows without a message do not reach the callback.
        holder.itemView.setOnClickListener {
            val entry = getEntry(holder.adapterPosition)
            val msg = entry?.msg
            if (msg != null) {
                listener?.onItemClick(msg.localId)
            }
        }

        // Returns true even when nothing was reported, so every long press is consumed.
        holder.itemView.setOnLongClickListener {
            val entry = getEntry(holder.adapterPosition)
            val msg = entry?.msg
            if (msg != null) {
                listener?.onItemLongClick(msg.localId)
            }
            true
        }

        // Registering here is how the broadcast setters above reach this holder later.
        holders.add(holder)

        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // After this, broadcast setters reach no holders until new ones are created.
        holders.clear()
    }
    // <--- RecyclerView.Adapter impl
}
