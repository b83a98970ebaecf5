package com.vk.common.selection

import com.vk.lists.DataListAdapter

/**
 * Which item of a list is the selected one, kept as a delegate of the list's adapter so that it comes and goes with
 * the list's selection mode; it takes no row of its own.
 */
class SelectionState<T> : DataListAdapter.ItemDelegate {
    var selectedPosition = 0
        private set

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }
}
