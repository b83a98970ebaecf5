package com.vk.discover

import android.support.v7.widget.GridLayoutManager

/**
 * How the discover grid's lists lay out their items.
 */
object DiscoverLayoutParams {

    /** Each item takes one column. */
    @JvmStatic
    fun spanSizeLookup(): GridLayoutManager.SpanSizeLookup = GridLayoutManager.DefaultSpanSizeLookup()
}
