/*
 * Supplies the notifications list with one kind of holder, and each row takes a span size of 1.
 * removeItem and updateItem find list entries with isSameItem instead of equality. This means a
 * separately held copy of a notification still matches its row.
 */
package com.vk.notifications

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.dto.notifications.NotificationItem
import com.vk.lists.BaseListAdapter
import com.vk.lists.ListUtils
import com.renrero.next.ui.recyclerview.SpanSizeLookup

class NotificationsAdapter : BaseListAdapter<NotificationItem, RecyclerView.ViewHolder>(), NotificationsAdapterActions, SpanSizeLookup {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The holder receives the adapter itself, which implements NotificationsAdapterActions.
        return NotificationViewHolder(this, parent.context)
    }

    /**
     * The cast holds because onCreateViewHolder is the only place holders are created.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NotificationViewHolder).bind(getItemAt(position))
    }

    override fun getSpanSize(position: Int): Int {
        return 1
    }

    override fun removeItem(item: NotificationItem) {
        // Every entry matching through isSameItem is removed.
        removeMatching(RemoveItemPredicate(item))
    }

    override fun updateItem(item: NotificationItem) {
        // The matching entry is replaced by the given instance, which carries its new state.
        replaceMatching(UpdateItemPredicate(item), item)
    }

    private class RemoveItemPredicate<T>(private val item: NotificationItem) : ListUtils.Predicate<T> {
        override fun test(other: T): Boolean {
            return (other as NotificationItem).isSameItem(item)
        }
    }

    private class UpdateItemPredicate<T>(private val item: NotificationItem) : ListUtils.Predicate<T> {
        override fun test(other: T): Boolean {
            return (other as NotificationItem).isSameItem(item)
        }
    }
}
