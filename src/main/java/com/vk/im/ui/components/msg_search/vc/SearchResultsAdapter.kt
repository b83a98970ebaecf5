/*
 * Lays out one RecyclerView of search results. It shows an offline row at the top when the data
 * came from the cache, then the matched dialogs, then the matched messages, then one loading row
 * while either list is incomplete. Every position lookup goes through getAdjustedPosition, which
 * skips the offline row, and getItemViewType picks the row kind from the same counts that
 * getItemCount adds up. Clicks go to the optional listener, which is read when the click happens.
 */
package com.vk.im.ui.components.msg_search.vc

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.core.extensions.toInt
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.UiResources
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogViewHolder
import com.vk.im.ui.components.dialogs_list.vc_impl.LoadingViewHolder
import com.vk.im.ui.components.dialogs_list.vc_impl.StateComposing
import com.vk.im.ui.components.msg_search.SearchState

class SearchResultsAdapter(
        searchData: SearchState,
        private val inflater: LayoutInflater
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every assignment calls notifyDataSetChanged, so all rows are rebound even if only part of
     * the data changed.
     */
    var searchData = searchData
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var listener: SearchCallback? = null

    /**
     * One StateComposing instance is shared by every message row bind below.
     */
    private val dialogsCache = StateComposing()

    init {
        // Stable ids depend on getItemId giving each row its own id. The scheme for this is in
        // getItemId.
        setHasStableIds(true)
    }

    private fun getDialog(position: Int): Dialog {
        return searchData.dialogs[getAdjustedPosition(position)]
    }

    private fun getMsg(position: Int): Msg {
        // Messages follow the dialogs, so their index subtracts dialogs.size after removing the
        // offline row. With a cached source and 2 dialogs, position 4 gives 4 - 1 - 2 = message 1.
        return searchData.msgs[getAdjustedPosition(position) - searchData.dialogs.size]
    }

    // Учитываем элемент офлайн-режима в начале списка
    private fun getAdjustedPosition(position: Int): Int {
        // With a cached source there is one offline row above the dialogs, so every position
        // shifts down by that row.
        return position - isCacheSource().toInt()
    }

    private fun isCacheSource(): Boolean {
        return searchData.source == Source.CACHE
    }

    override fun getItemCount(): Int {
        // Worked example: a cached source with 2 dialogs, 3 messages and messages not full gives 2
        // + 3 + 1 + 1 = 7 rows. The offline row is at 0, dialogs at 1-2, messages at 3-5 and the
        // loading row at 6.
        return searchData.dialogs.size + searchData.msgs.size +
                isCacheSource().toInt() +
                (!searchData.isDialogsFull || !searchData.isMsgsFull()).toInt()
    }

    override fun getItemId(position: Int): Long {
        when (getItemViewType(position)) {
            // Dialog ids are shifted into the upper 32 bits, while message vkIds are used as they
            // are, so the two kinds fall in different bit ranges. The single loading row and
            // single offline row take fixed negative ids.
            ITEM_VIEW_TYPE_DIALOG -> return (getDialog(position).id.toLong()) shl 32
            ITEM_VIEW_TYPE_MSG -> return getMsg(position).vkId.toLong()
            ITEM_VIEW_TYPE_LOADING -> return -1L
            ITEM_VIEW_TYPE_OFFLINE -> return -2L
            else -> throw IllegalStateException("Unknown itemViewType")
        }
    }

    override fun getItemViewType(position: Int): Int {
        val adjustedPosition = getAdjustedPosition(position)
        when {
            // The offline check must come first. At position 0 the adjusted position is -1, which
            // is below dialogs.size and would otherwise be taken for a dialog.
            isCacheSource() && position == 0 -> return ITEM_VIEW_TYPE_OFFLINE
            adjustedPosition < searchData.dialogs.size -> return ITEM_VIEW_TYPE_DIALOG
            adjustedPosition - searchData.dialogs.size < searchData.msgs.size -> return ITEM_VIEW_TYPE_MSG
            else -> return ITEM_VIEW_TYPE_LOADING
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            ITEM_VIEW_TYPE_LOADING -> {
            }
            ITEM_VIEW_TYPE_DIALOG -> {
                val peerHolder = holder as PeerViewHolder
                val dialog = getDialog(position)
                // The !! requires every listed dialog to have an entry in dialogMap, and a missing
                // entry throws here.
                val profilesSimpleInfo = searchData.dialogMap[dialog.id]!!
                peerHolder.bind(profilesSimpleInfo, searchData.profiles)
                // The position is captured at bind time and passed to the callback as it was then.
                peerHolder.itemView.setOnClickListener { listener?.onDialogClick(profilesSimpleInfo, searchData.profiles, position) }
            }
            ITEM_VIEW_TYPE_MSG -> {
                val dialogHolder = holder as DialogViewHolder
                val msg = getMsg(position)
                // This lookup may return null, and the null is passed on to both bind and the
                // click callback.
                val profilesSimpleInfo = searchData.dialogMap[msg.dialogId]
                val seq = searchData.sequences[msg.vkId]
                dialogHolder.setHighlighted(true)
                dialogHolder.bind(profilesSimpleInfo, msg, seq, searchData.profiles, dialogsCache)
                dialogHolder.itemView.setOnClickListener { listener?.onMsgClick(profilesSimpleInfo, msg.vkId, position) }
            }
            ITEM_VIEW_TYPE_OFFLINE -> {
                val offlineHolder = holder as OfflineViewHolder
                val query = searchData.query
                // mode must be set whenever the source is the cache, or !! throws when the offline
                // row binds.
                val mode = searchData.mode!!
                offlineHolder.itemView.setOnClickListener(SearchClickListener(listener, query, mode))
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            ITEM_VIEW_TYPE_LOADING -> {
                return LoadingViewHolder.create(parent)
            }
            ITEM_VIEW_TYPE_DIALOG -> {
                return PeerViewHolder(inflater.inflate(UiResources.Layout2.vkim_peer_list_item, parent, false))
            }
            ITEM_VIEW_TYPE_MSG -> {
                return DialogViewHolder.create(parent)
            }
            ITEM_VIEW_TYPE_OFFLINE -> {
                val mode = searchData.mode
                // Any mode other than MESSAGES, null included, picks the peers layout.
                val layoutRes = if (mode == SearchMode.MESSAGES)
                    UiResources.Layout2.vkim_offline_list_item_for_msgs
                else
                    UiResources.Layout2.vkim_offline_list_item_for_peers
                val view = inflater.inflate(layoutRes, parent, false)
                return OfflineViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }

    /**
     * The view type ids only need to be distinct from each other. They do not follow the order of
     * the rows.
     */
    companion object Companion {
        private val ITEM_VIEW_TYPE_LOADING = 2
        private val ITEM_VIEW_TYPE_DIALOG = 0
        private val ITEM_VIEW_TYPE_MSG = 1
        private val ITEM_VIEW_TYPE_OFFLINE = 3
    }
}
