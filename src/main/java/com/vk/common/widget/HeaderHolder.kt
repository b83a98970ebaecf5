package com.vk.common.widget

import android.support.annotation.LayoutRes
import android.support.annotation.PluralsRes
import android.support.annotation.StringRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.renrero.next.R

/**
 * A list's section title: a fixed text, or a count put into the plural given (such as "3 new requests").
 */
class HeaderHolder(parent: ViewGroup, @PluralsRes private val plurals: Int = 0, @LayoutRes layoutId: Int = R.layout.list_section_header) :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {
    private val title = itemView as TextView

    fun bind(count: Int?) {
        val n = count ?: 0
        title.text = itemView.resources.getQuantityString(plurals, n, n)
    }

    fun bind(text: String) {
        title.text = text
    }

    fun setTitle(@StringRes text: Int) {
        title.setText(text)
    }
}
