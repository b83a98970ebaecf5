/*
 * Feeds a list of Action entries into a RecyclerView, inflating one entry layout per holder and
 * styling each holder with the shared ActionsStyle. Every bound holder gets the same forwarder
 * instead of the listener itself, so a listener replaced through setListener takes effect for rows
 * already on screen without rebinding them. Recycled holders drop the forwarder.
 */
package com.vk.actionslist

import android.content.Context
import android.support.annotation.UiThread
import com.renrero.next.R
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

@UiThread
class ActionAdapter(private val context: Context, private val style: ActionsStyle) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater = LayoutInflater.from(context)
    private var items: List<Action> = emptyList()
    private var listener: ActionListener? = null
    private val forwarder: ForwardingListener = ForwardingListener()

    fun getItem(position: Int): Action = items[position]

    fun setItems(items: List<Action>) {
        this.items = items
        // The whole list is replaced, so every visible row is rebound without any diffing.
        notifyDataSetChanged()
    }

    fun getListener(): ActionListener? = listener

    fun setListener(listener: ActionListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ActionViewHolder.
        val actionHolder = holder as ActionViewHolder
        actionHolder.listener = forwarder
        actionHolder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = layoutInflater.inflate(R.layout.vklib_actionslistview_entry, parent, false)
        return ActionViewHolder(view, style)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val actionHolder = holder as ActionViewHolder
        super.onViewRecycled(actionHolder)
        // Clears the forwarder so a recycled row cannot report clicks until it is bound again.
        actionHolder.listener = null
    }

    // Passes clicks from the view holders on to the adapter's current listener
    private inner class ForwardingListener : ActionListener {
        override fun onActionClick(action: Action) {
            listener?.onActionClick(action)
        }
    }
}
