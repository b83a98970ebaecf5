package com.vk.discover

import android.support.v7.widget.GridLayoutManager

/**
 * How a discover item lays out in the discover grid: whether it takes the grid's whole width.
 */
class DiscoverLayoutParams(val isFullWidth: Boolean = false) {

    companion object {
        /** Each item takes one column. */
        @JvmStatic
        fun spanSizeLookup(): GridLayoutManager.SpanSizeLookup = GridLayoutManager.DefaultSpanSizeLookup()
    }
}
