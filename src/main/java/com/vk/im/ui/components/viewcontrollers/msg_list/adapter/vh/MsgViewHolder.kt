package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh

import android.view.View
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.BaseMsgListItem
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.ItemHolder

/**
 * The row of a message's part, which shows whether the message is selected
 */
class MsgViewHolder(item: BaseMsgListItem, view: View) : ItemHolder(item, view) {

    fun onSelectionChanged(checked: Boolean) {
        itemView.isSelected = checked
        item.onSelectionChanged(checked)
    }
}
