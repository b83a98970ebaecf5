/*
 * Shows a section title in the discover feed. Full-width items on non-tablet screens get a white
 * background that DarkMod then adjusts. All other items get a transparent background.
 */
package com.vk.discover.holders

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.dto.discover.DiscoverItem
import com.vk.extensions.findView
import com.renrero.next.R
import com.renrero.next.mods.DarkMod

class TitleHolder private constructor(parent: ViewGroup, private val isCompact: Boolean) : DiscoverHolder(R.layout.discover_title_holder, parent) {

    private val titleView : TextView = itemView.findView(R.id.title)

    // The passed flag is ignored; the mode is taken from the screen.
    constructor(parent: ViewGroup, isCompact: Boolean, theme: Int) : this(parent, Screen.isTablet(parent.context))

    override fun bind(data: DiscoverItem?) {
        titleView.text = data?.title
        // With null data the text is set to null and the == true check fails, so the background
        // becomes transparent.
        if(data?.layoutParams?.isFullWidth == true && !isCompact) {
            titleView.setBackgroundColor(Color.WHITE)
            DarkMod.setDarkerBg(titleView)
        } else {
            titleView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
