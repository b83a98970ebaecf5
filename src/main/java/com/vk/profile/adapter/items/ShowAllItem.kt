/*
 * Renders a section heading with an optional button and routes taps on either one to the item's
 * Runnable actions. Click listeners are set once per holder and read the currently bound item when
 * a tap happens, so rebinding needs no new listeners.
 */
package com.vk.profile.adapter.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * Заголовок раздела с кнопкой «Показать все»
 */
internal class ShowAllItem(private val context: Context, val title: CharSequence, val buttonAction: Runnable?, val hasButton: Boolean) : BaseInfoItem() {

    var textAction: Runnable? = null
    /**
     * Defaults to the show_all string, read from the context at construction; assign a different
     * text before binding to relabel the button.
     */
    var buttonText : String = context.getString(R.string.show_all)

    override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
        return ShowAllHolder(parent)
    }

    override fun getLayoutType(): Int {
        return -25
    }

    override fun getSpanSize(): Int {
        return 0
    }

    override fun getSectionTitle(position: Int): String? {
        return null
    }

    internal class ShowAllHolder(parent: ViewGroup) : BaseViewHolder<ShowAllItem>(R.layout.profile_content_title_item, parent), View.OnClickListener {
        private val button: TextView = itemView.findViewById(R.id.button)
        private val title: TextView = itemView.findViewById(R.id.text)
        override fun bind(`object`: ShowAllItem) {
            title.text = `object`.title
            // The title looks enabled only when a buttonAction exists, which matches the title tap
            // doing nothing without one.
            title.isEnabled = `object`.buttonAction != null

            button.visibility = if (!`object`.hasButton) View.GONE else View.VISIBLE
            if (`object`.hasButton) button.text = `object`.buttonText
        }

        override fun onClick(v: View) {
            if (v === title) {
                item.buttonAction?.run()
            } else if (v === button) {
                // The button prefers textAction and falls back to buttonAction when textAction is
                // null.
                if (item.textAction != null) item.textAction?.run()
                else item.buttonAction?.run()
            }
        }

        init {
            title.setOnClickListener(this)
            button.setOnClickListener(this)
        }
    }
}
