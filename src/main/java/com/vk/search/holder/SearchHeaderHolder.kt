/*
 * Header row for a search list, made of a title and an optional clear button. Whether the button
 * shows is fixed at construction: a null action hides it, and otherwise a tap runs the action.
 * bind only sets the two texts.
 */
package com.vk.search.holder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrero.next.R

class SearchHeaderHolder(parent: ViewGroup, private val clearAction: (() -> Unit)?) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_search_all_list_header, parent, false)) {

    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val clearView: TextView = itemView.findViewById(R.id.clear)

    init {
        if (clearAction != null) {
            clearView.setOnClickListener { clearAction.invoke() }
            clearView.visibility = View.VISIBLE
        } else {
            clearView.visibility = View.GONE
        }
    }

    fun bind(title: String, clear: String) {
        titleView.text = title
        clearView.text = clear
    }
}
