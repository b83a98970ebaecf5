/*
 * Holds a click listener that receives a row's adapter position, read when the click happens
 * rather than when the holder is created.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.support.v7.widget.RecyclerView
import android.view.View

class PositionDelegate() {

    private inner class PositionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener(PositionClickListener())
        }

        private inner class PositionClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                listener?.invoke(adapterPosition)
            }
        }
    }

    /**
     * While it is null, clicks do nothing.
     */
    var listener: ((Int) -> Unit)? = null
}
