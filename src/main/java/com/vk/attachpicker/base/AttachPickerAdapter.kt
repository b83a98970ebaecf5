/*
 * Wraps a DataListAdapter for attach-picker items, taking row view holders from a
 * ViewHolderFactory that receives the ItemProvider at creation and binding default rows through
 * BaseViewHolder.bindItem. When the header is on, position 0 is a header row whose holder comes
 * from a private delegate asking the factory for a header holder. A chosen position is passed to a
 * SelectionState, and the rows around it are redrawn. getItems hands out a copy of the underlying
 * list with nulls dropped.
 */
package com.vk.attachpicker.base

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.common.selection.SelectionState
import com.vk.core.serialize.Serializer
import com.vk.lists.DataListAdapter
import com.vk.lists.DataListAdapter.ItemDelegate
import com.renrero.next.ui.holder.BaseViewHolder

class AttachPickerAdapter<T : Serializer.StreamParcelable, VH : BaseViewHolder<T>>
(private val factory: ViewHolderFactory<T, out VH>,
 private val provider: ItemProvider<T>) : DataListAdapter<T>() {
    private val selection = SelectionState<T>()
    private var selectionEnabled: Boolean = false
    private var headerEnabled: Boolean = false
    private val headerDelegate = FactoryItemDelegate(factory)
    /**
     * Last value passed to setSelectedPosition; starts at 0 and is not checked against the item
     * count.
     */
    private var selectedPosition: Int = 0


    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return factory.createViewHolder(parent, viewType, provider)
    }

    /**
     * Redraws up to three rows starting one before the selection, so the old and new neighbours
     * can repaint; for position 5 rows 4 to 6 change, and for position 0 rows 0 to 2 change, since
     * start is clamped to 0.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        selection.setSelectedPosition(selectedPosition)
        val start = Math.max(selectedPosition - 1, 0)
        notifyItemRangeChanged(start, Math.min(3, itemCount))
    }

    /**
     * Only default rows are bound here; the header row gets no item, and its delegate's
     * bindViewHolder does nothing.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            VT_DEFAULT -> (holder as BaseViewHolder<T>).bindItem(getItem(position))
        }
    }

    /**
     * With the header on, every item view type is default except position 0.
     */
    override fun getViewType(position: Int): Int {
        return if (headerEnabled && position == 0) VT_HEADER else VT_DEFAULT
    }

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
        if (enabled) removeMatching(selection) else indexOfMatching(selection)
    }

    fun setHeaderEnabled(enabled: Boolean) {
        headerEnabled = enabled
        if (enabled) removeMatching(headerDelegate) else indexOfMatching(headerDelegate)
    }

    fun isSelectionEnabled(): Boolean {
        return selectionEnabled
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Supplies the header row; its view type 1 equals VT_HEADER, and it reports a match at the
     * head, none at the tail and no item match.
     */
    private class FactoryItemDelegate<T : Serializer.StreamParcelable>(private val factory: ViewHolderFactory<T, out BaseViewHolder<T>>) : ItemDelegate {
        override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
            return factory.createHeaderViewHolder(parent)
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder) {}
        override fun matchesTail(item: Any?): Boolean {
            return false
        }

        override fun getViewType(): Int {
            return 1
        }

        override fun matchesHead(item: Any?): Boolean {
            return true
        }

        override fun matches(oldItem: Any?, newItem: Any?, oldItemPosition: Int, newItemPosition: Int): Boolean {
            return false
        }
    }

    /**
     * Builds a new list sized like the source and skips null entries, so changing the returned
     * list leaves the adapter's data as it was.
     */
    override fun getItems(): ArrayList<T> {
        val list = super.getItems()
        val filtered = ArrayList<T>(list.size)
        list.forEach {
            if (it != null)
                filtered.add(it)
        }
        return filtered
    }

    private companion object {

        const val VT_DEFAULT = 0
        const val VT_HEADER = 1
    }
}
