package com.vk.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The shadow line under a screen's bar: shown while it has a bar to lie under.
 */
class AppBarShadowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    init {
        setBackgroundColor(0x1F000000)
    }

    fun bindTo(appBar: View?) {
        visibility = if (appBar != null && appBar.visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    /** The bar the shadow lies under, as the restore search's screen names it. */
    fun setScrollTarget(appBar: View?) = bindTo(appBar)
}
