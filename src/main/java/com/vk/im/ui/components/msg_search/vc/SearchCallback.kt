package com.vk.im.ui.components.msg_search.vc

import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.dialogs.Dialog

/**
 * The search tabs' rows and scrolling tell this of taps and of a tab's end coming into view
 */
interface SearchCallback {
    fun onLoadMore(caller: Any, mode: SearchMode, totalItemCount: Int)

    fun onDialogClick(dialog: Dialog, profiles: MembersInfo, position: Int)

    fun onMsgClick(dialog: Dialog?, msgVkId: Int, position: Int)

    /** The offline row: the same query and mode, asked again */
    fun onSearch(query: String, mode: SearchMode)
}
