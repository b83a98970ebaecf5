/*
 * Builds the single header row for the recent-search list, and its look depends only on whether a
 * click listener was passed at construction. With a listener, the title reads as recents and the
 * caption button is shown and wired to that listener. Without one, the button is hidden and the
 * title switches to the popular-searches string.
 */
package com.vk.music.ui.search.recent

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.findViewNoClick
import com.vk.music.ui.base.BaseDataAdapter
import com.vk.music.ui.base.HeaderHolder
import com.renrero.next.R

class RecentHeaderAdapter(
        private val clickListener: View.OnClickListener? = null
) : BaseDataAdapter() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val header = LayoutInflater.from(parent.context).inflate(R.layout.music_search_recent_header, parent, false)
        val button: TextView = header.findViewNoClick(R.id.caption_button)
        val title: TextView = header.findViewNoClick(R.id.caption_title)
        // The listener is a constructor val, so this choice is fixed for every holder the adapter
        // creates.
        if (clickListener == null) {
            button.visibility = View.GONE
            title.setText(R.string.music_search_recent_popular)
        } else {
            title.setText(R.string.music_caption_recents)
            button.visibility = View.VISIBLE
            button.setOnClickListener(clickListener)
        }
        return HeaderHolder(header)
    }

}
