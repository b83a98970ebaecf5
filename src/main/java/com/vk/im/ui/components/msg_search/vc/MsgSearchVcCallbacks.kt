package com.vk.im.ui.components.msg_search.vc

import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.dialogs.Dialog

/**
 * What the message search's view asks of its component
 */
interface MsgSearchVcCallbacks {
    /** The user turned to a tab */
    fun selectMode(mode: SearchMode)

    /** A found message was tapped: its dialog opens */
    fun onDialogSelected(dialog: Dialog, position: Int, totalPingCount: Int)

    /** A found dialog was tapped: it is opened or chosen, as the search's selection mode says */
    fun onMemberSelected(dialog: Dialog?, member: MembersSimpleInfo, totalPingCount: Int)

    fun onHide(reason: HideReason)

    /** A search asked for outright (the keyboard's search key, or the offline row's retry) */
    fun startSearch(query: CharSequence, mode: SearchMode)

    /** The query or the tab changed */
    fun updateQuery(query: CharSequence, mode: SearchMode, confirm: Boolean)

    /** The next page of a tab, after the totalPingCount results it shows */
    fun searchWith(caller: Any, mode: SearchMode, totalPingCount: Int)

    fun canLoadMoreMsgs(): Boolean

    fun canLoadMorePeers(): Boolean

    /** The search's back arrow */
    fun onBack()

    /** The system's back key: true when the search took it */
    fun handleBackPressed(): Boolean
}
