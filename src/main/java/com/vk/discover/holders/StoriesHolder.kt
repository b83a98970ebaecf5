/*
 * Puts the stories strip into the discover feed inside a plain FrameLayout. bind forwards the
 * item's stories to the inner stories holder and chooses the background. scrollToTop resets the
 * strip to its start. This holder is the strip's click listener, so story clicks are logged
 * through logStoryClick.
 */
package com.vk.discover.holders

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.checkbox.TintedDrawable
import com.vk.core.util.Screen
import com.vk.discover.holders.DiscoverHolder.Companion.logStoryClick
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.stories.model.StoriesContainer
import com.vk.navigation.ScrollToTop
import com.vk.stories.holders.StoryPreviewHolder
import com.renrero.next.R
import com.renrero.next.ViewUtils

class StoriesHolder(parent: ViewGroup) : DiscoverHolder(FrameLayout(parent.context), parent), ScrollToTop, StoryPreviewHolder.StoryClickListener {

    /**
     * True on tablets. There the layered background is never used.
     */
    private val isCompact = Screen.isTablet(parent.context)
    private val storiesHolder: com.vk.stories.holders.StoriesHolder = com.vk.stories.holders.StoriesHolder.create(parent, this)
    /**
     * A white base with a tinted bottom scrim on top, built once and reused on every bind.
     */
    private val backgroundLayers = LayerDrawable(arrayOf<Drawable>(ColorDrawable(Color.WHITE),
            TintedDrawable(ViewUtils.getDrawable(parent.context, R.drawable.scrim_bottom_opaque), Color.parseColor("#e6e9eb")))
    )

    init {
        (itemView as FrameLayout).addView(storiesHolder.itemView)
    }

    override fun scrollToTop() {
        storiesHolder.scrollToStart()
    }

    override fun bind(data: DiscoverItem?) {
        // The cast throws on null, so callers must pass a non-null item.
        data as DiscoverItem
        storiesHolder.bind(data.stories);
        // Only full-width items on non-tablet screens get the layered background. All other items
        // are made transparent.
        if(data.layoutParams.isFullWidth && !isCompact) {
            itemView.background = backgroundLayers
        } else {
            itemView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    override fun onStoryClicked(container: StoriesContainer) {
        logStoryClick(container.preview)
    }

}
