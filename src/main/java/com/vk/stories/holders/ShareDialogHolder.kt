/*
 * Shows a dialog or a user in the share list with a checkbox. Tapping the row toggles the box, and
 * each change of checked state is reported to the optional listener together with the item's
 * dialogId.
 */
package com.vk.stories.holders

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.vk.im.ui.views.avatars.AvatarView
import com.vk.stories.members.ShareDialogItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

class ShareDialogHolder(parent: ViewGroup, listener: ((Boolean, Int) -> (Unit))?) : BaseViewHolder<ShareDialogItem>(R.layout.story_share_dialog_item, parent) {
    private val avatar: AvatarView = itemView.findViewById(R.id.photo)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val checkBox: CheckBox = itemView.findViewById(R.id.check)

    init {
        itemView.setOnClickListener {
            checkBox.toggle()
        }
        checkBox.setOnCheckedChangeListener { view, checked ->
            listener?.invoke(checked, item.dialogId)
        }
    }

    override fun bind(item: ShareDialogItem?) {
        // A null item leaves the row's previous content in place.
        item ?: return
        title.text = item.title
        checkBox.isChecked = item.checked
        item.dialog?.let {
            avatar.bind(it.dialog, it.members)
        }
        item.user?.let { avatar.bind(it) }
    }
}
