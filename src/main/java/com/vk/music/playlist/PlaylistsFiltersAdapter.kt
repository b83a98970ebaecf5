/*
 * Feeds a fixed list of playlist filters to a spinner, showing the selected filter's title in the
 * closed spinner and each filter's title in the drop-down. getView and getDropDownView each take a
 * holder from the recycled view's tag if one is there, or else make a new one. ItemHolder and
 * DropItemHolder are the AdapterViewHolder subclasses used for each case, and both set the text
 * through bindTitle.
 */
package com.vk.music.playlist

import android.content.Context
import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.vk.attachpicker.widget.AdapterViewHolder
import com.vk.core.extensions.setEndIconRes
import com.renrero.next.R

class PlaylistsFiltersAdapter(private val items: List<FilterItem>) : SpinnerAdapter {
    fun getPlaylist(i: Int): FilterItem = items[i]

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        // A holder is reused only when the recycled view carries one in its tag; otherwise a new
        // holder is made.
        var holder: ItemHolder? = if (view != null && view.tag != null) view.tag as ItemHolder else null

        if (holder == null) {
            // With zero or one filter there is nothing to choose, so 0 is passed instead of the
            // arrow drawable; with, say, three filters the arrow is set.
            holder = ItemHolder(if (items.size <= 1) 0 else R.drawable.ic_toolbar_spinner_arrow)
        }

        // The cast holds because ItemHolder inflates its layout as a TextView.
        return holder.getView(viewGroup?.context, view, i, getItemViewType(i), getPlaylist(i)) as TextView
    }

    override fun getCount(): Int = items.size

    override fun getDropDownView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        var holder: DropItemHolder? = if (view != null && view.tag != null) view.tag as DropItemHolder else null

        if (holder == null) {
            holder = DropItemHolder()
        }

        return holder.getView(viewGroup?.context, view, i, getItemViewType(i), getPlaylist(i))
    }

    override fun getItem(i: Int): Any = getPlaylist(i)

    /**
     * Ids come straight from FilterItem.id, but hasStableIds reports false.
     */
    override fun getItemId(i: Int): Long = items[i].id

    override fun getItemViewType(i: Int): Int = 0

    override fun getViewTypeCount(): Int = 1

    override fun hasStableIds(): Boolean = false

    override fun isEmpty(): Boolean = items.isEmpty()

    /**
     * Observers are not kept, so the adapter never signals changes to items.
     */
    override fun registerDataSetObserver(dataSetObserver: DataSetObserver?) {
    }

    override fun unregisterDataSetObserver(dataSetObserver: DataSetObserver?) {
    }

    private class ItemHolder(private val iconRes: Int) : AdapterViewHolder() {
        /**
         * Set in createView and read in bindView.
         */
        private var titleView: TextView? = null

        override fun createView(context: Context?): View {
            val view = LayoutInflater.from(context).inflate(R.layout.music_playlist_title1, null) as TextView
            titleView = view
            view.setEndIconRes(iconRes)
            return view
        }

        override fun bindView(context: Context?, position: Int, viewType: Int, item: Any?) {
            bindTitle(item as FilterItem?, titleView)
        }
    }

    private class DropItemHolder : AdapterViewHolder() {
        private var textView: TextView? = null

        override fun createView(context: Context?): View {
            val view = LayoutInflater.from(context).inflate(R.layout.music_playlists_filter_drop_item, null) as TextView
            textView = view
            return view
        }

        override fun bindView(context: Context?, position: Int, viewType: Int, item: Any?) {
            bindTitle(item as FilterItem?, textView)
        }
    }

    companion object {

        /**
         * Does nothing when either the item or the view is null.
         */
        private fun bindTitle(item: FilterItem?, view: TextView?) {
            if (item != null && view != null) {
                view.text = item.title
            }
        }
    }
}
