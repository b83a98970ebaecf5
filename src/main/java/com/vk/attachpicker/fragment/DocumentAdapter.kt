/*
 * Adapter whose rows are DocumentHolder views over a public items list. addAll appends and reports
 * only the inserted range. Each bind sets the row's activated state from the item provider and
 * rebinds the tap and long-press listeners.
 */
package com.vk.attachpicker.fragment

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.attachpicker.base.ItemLongClickHandler
import com.vk.attachpicker.base.ItemProvider
import com.vk.core.util.ItemClickHandler
import com.renrero.next.ui.holder.documents.DocumentHolder
import com.renrero.next.api.Document

/**
 * The rows of a picker's documents page: one DocumentHolder a document, marked while it is picked, taps and long
 * presses handed to the handlers.
 */
internal class DocumentAdapter(
        private val tapHandler: ItemClickHandler<Document?>,
        private val longTapHandler: ItemLongClickHandler<Document?>,
        private val itemProvider: ItemProvider<Document?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<Document>()

    fun addAll(list: List<Document>) {
        // The old size is where the new rows start; with 20 items and 10 added, rows 20 to 29 are
        // reported as inserted.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DocumentHolder<Document>(parent.context)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val document = items[position]
        (holder as DocumentHolder<*>).bindItem(document)
        // The activated state is read on each bind, so a change of selection shows once the row is
        // bound again.
        holder.itemView.isActivated = itemProvider.isSelected(document)
        holder.itemView.setOnClickListener { tapHandler.onItemClick(document) }
        // The long-press handler's result is returned to the view as whether the press was
        // consumed.
        holder.itemView.setOnLongClickListener { longTapHandler.onItemLongClick(document) }
    }
}
