package com.vk.common.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View

/** A row that shows nothing, for items a list has no view for. */
class StubViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        @JvmStatic
        fun createHolder(context: Context) = StubViewHolder(View(context))
    }
}
