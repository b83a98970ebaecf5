package com.vk.common.headers

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.renrero.next.R

/**
 * One value that a merged list shows as a row while it is set: a Header as its title and subtitle, anything else as
 * its text.
 */
class ValueStore : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var value: Any? = null

    fun get(): Any? = value

    fun set(value: Any?) {
        this.value = value
        notifyDataSetChanged()
    }

    override fun getItemCount() = if (value == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_section_header, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val value = value
        (holder.itemView as TextView).text = if (value is Header) {
            if (value.subtitle.isEmpty()) value.title else value.title + "\n" + value.subtitle
        } else value?.toString()
    }
}
