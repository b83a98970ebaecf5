package com.vk.about

import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

/** A row of the about screen; viewType 2 is a button, any other the header with the version. */
open class AboutItem(val viewType: Int)

class HeaderItem : AboutItem(1)

/** A button whose id becomes its view's tag, which the screen's click listener acts on. */
class ButtonItem(val id: Int, @StringRes val title: Int) : AboutItem(2)

open class AboutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    open fun bind(item: AboutItem) {
    }
}

class ButtonViewHolder(itemView: View, clickListener: View.OnClickListener) : AboutViewHolder(itemView) {
    init {
        itemView.setOnClickListener(clickListener)
    }

    override fun bind(item: AboutItem) {
        val button = item as ButtonItem
        itemView.tag = button.id
        (itemView as TextView).setText(button.title)
    }
}
