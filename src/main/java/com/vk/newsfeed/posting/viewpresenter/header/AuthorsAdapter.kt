/*
 * Shows a horizontal list of Target authors as TargetView rows and tracks a single selected
 * position. setSelectedTarget moves that position and redraws the old and new rows. Binding writes
 * the selected flag into each Target, and a click on a bound row hands its item to the listener.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.lists.BaseListAdapter
import com.vk.sharing.target.Target
import com.vk.sharing.view.TargetView
import com.renrero.next.ui.holder.BaseViewHolder

internal class AuthorsAdapter(private val listener: OnAuthorSelectListener) : BaseListAdapter<Target, RecyclerView.ViewHolder>() {

    /**
     * Stays -1 until setSelectedTarget finds its target in the list; each bound position is
     * compared against it.
     */
    private var selectedIndex = -1

    fun setSelectedTarget(target: Target) {
        val index = indexOf(target)
        // A target absent from the list leaves the current selection as it is.
        if (index == -1) return

        // Both rows are marked changed so their flags are recomputed on rebind; moving from 2 to 5
        // rebinds rows 2 and 5.
        notifyItemChanged(selectedIndex)
        selectedIndex = index
        notifyItemChanged(selectedIndex)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AuthorViewHolder).let {
            val target = getItem(position)
            // The flag lives on the Target itself, so every bind overwrites it.
            target.selected = position == selectedIndex
            holder.bindItem(target)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AuthorViewHolder(parent, listener)
    }

    internal class AuthorViewHolder(
        group: ViewGroup,
        listener: OnAuthorSelectListener
    ) : BaseViewHolder<Target>(TargetView(group.context)) {
        private val targetView = itemView as TargetView

        init {
            targetView.setIconContentDescription(null)
            // Clicks on a row that has not been bound yet are ignored.
            targetView.setOnClickListener { if (item != null) listener.onTargetClick(item) }
        }

        override fun bind(item: Target) {
            targetView.setTarget(item)
        }
    }
}
