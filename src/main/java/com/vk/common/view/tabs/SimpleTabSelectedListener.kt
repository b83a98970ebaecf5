package com.vk.common.view.tabs

import android.support.design.widget.TabLayout

/**
 * A tab listener that does nothing: a screen overrides only the calls it acts on.
 */
open class SimpleTabSelectedListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
