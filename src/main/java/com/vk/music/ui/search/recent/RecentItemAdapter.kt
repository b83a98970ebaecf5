/*
 * Adapts a list of strings into clickable rows. Each inflated row gets its own listener, which
 * hands the string bound to that row's holder to the callback given at construction.
 */
package com.vk.music.ui.search.recent

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.music.ui.base.BaseMusicAdapter
import com.renrero.next.R

class RecentItemAdapter(
        private val onItemClick: (String) -> Unit
) : BaseMusicAdapter<String, RecentItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecentItemHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.music_search_recent_item, parent, false)
        val holder = RecentItemHolder(v)
        v.setOnClickListener(RecentItemClickListener(holder, this, v))
        return holder
    }

    class RecentItemClickListener(
            private val holder: RecentItemHolder,
            private val adapter: RecentItemAdapter,
            itemView: View
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // The item is read from the holder at click time rather than captured at creation, so
            // a recycled row reports its current string. A row with no bound item is ignored.
            val item = holder.item
            if (item != null) {
                adapter.onItemClick(item)
            }
        }

    }

}
