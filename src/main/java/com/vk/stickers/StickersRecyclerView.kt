package com.vk.stickers

import android.content.Context
import android.support.v7.widget.RecyclerView

/**
 * The stickers keyboard's list, whose adapter tells which rows start a section (a pack's header
 * or buy row) and which section a row is in.
 */
class StickersRecyclerView(context: Context) : RecyclerView(context) {

    interface SelectionListener {
        fun isSelectable(position: Int): Boolean

        fun getSelectablePosition(position: Int): Int
    }
}
