package com.vk.documents.list

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.renrero.next.api.Document
import com.renrero.next.fragments.documents.DocumentActionListener
import com.renrero.next.ui.holder.documents.DocumentHolder

/**
 * Rows of a documents list: one DocumentHolder a document, taps and long presses handed to the
 * listener. The footer (a count) and loading flag are kept for the list to read back.
 */
class DocumentsAdapter(private val listener: DocumentActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = ArrayList<Document?>()
    var footer = 0
        private set
    var loading = false
        private set

    /** Documents held, as the list's next offset. */
    val count get() = items.size

    fun append(list: List<Document>?) {
        if (list == null) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun setItems(list: List<Document>?) {
        items.clear()
        if (list != null) items.addAll(list)
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setFooter(state: Int) {
        footer = state
    }

    fun remove(document: Document) {
        val index = items.indexOf(document)
        if (index >= 0) removeAt(index)
    }

    fun removeAt(position: Int) {
        items.removeAt(position)
        notifyItemRemoved(position)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = DocumentHolder<Document>(parent.context)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val document = items[position]
        (holder as DocumentHolder<*>).bindItem(document)
        holder.itemView.setOnClickListener { listener.onDocumentClick(document) }
        holder.itemView.setOnLongClickListener { listener.onDocumentLongClick(document) }
    }
}
