package com.vk.im.ui.components.viewcontrollers.msg_list.adapter

import android.content.Context
import android.text.Spanned
import android.text.format.DateFormat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.vh.MsgViewHolder
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.im.ui.views.span.SpanLinkMovementMethod

/**
 * Makes the message list's rows by entry type: the unread separator (1), the date separator (2), the
 * history's edge (3), and a message's parts (the MsgContentBuilder types)
 */
class ViewHolderFactory(private val context: Context, private val inflater: LayoutInflater, private val imageLoader: AvatarHelper) {

    fun createHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val item = if (viewType in 1..3) SeparatorItem(viewType) else MsgPartItem()
        val view = item.createView(inflater, parent)
        return if (item is MsgPartItem) MsgViewHolder(item, view) else ItemHolder(item, view)
    }

    private class SeparatorItem(private val type: Int) : BaseMsgListItem() {
        private lateinit var view: TextView

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            view = TextView(inflater.context)
            view.gravity = Gravity.CENTER
            view.setPadding(0, Screen.dp(if (type == 3) 0 else 8), 0, Screen.dp(if (type == 3) 0 else 8))
            return view
        }

        override fun bind(holder: MsgListItemHolder) {
            view.text = when (type) {
                1 -> view.context.getString(R.string.vkim_msg_list_unread_separator)
                2 -> DateFormat.getLongDateFormat(view.context).format(java.util.Date(holder.currEntry.time))
                else -> null
            }
        }
    }

    private class MsgPartItem : BaseMsgListItem() {
        private lateinit var text: TextView
        private lateinit var time: TextView

        override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
            val layout = LinearLayout(inflater.context)
            layout.orientation = LinearLayout.VERTICAL
            layout.setPadding(Screen.dp(12), Screen.dp(4), Screen.dp(12), Screen.dp(4))
            text = TextView(inflater.context)
            time = TextView(inflater.context)
            layout.addView(text)
            layout.addView(time)
            return layout
        }

        override fun bind(holder: MsgListItemHolder) {
            val msg = holder.msg
            text.text = holder.currEntry.text
            // A text with links takes the touches on them; the rest of the row's stay the row's
            val links = holder.linkSpan
            if (holder.currEntry.text is Spanned && links != null) {
                text.movementMethod = SpanLinkMovementMethod(text).apply {
                    setClickListener(links)
                    holder.hashtagSpan?.let { setLongClickListener(it) }
                }
                text.isClickable = false
                text.isLongClickable = false
            } else {
                text.movementMethod = null
            }
            (text.parent as LinearLayout).gravity = if (msg?.isIncoming != false) Gravity.START else Gravity.END
            (text.parent as View).isSelected = holder.isPending
            bindTimeToView(holder, time)
        }

        override fun onSelectionChanged(value: Boolean) {
            (text.parent as View).isSelected = value
        }
    }
}
