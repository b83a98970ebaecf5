/*
 * Base holder for newsfeed rows. When post view time tracking is on, the row's view is wrapped in
 * an overlay frame. bindItem(state) copies the state's visibility, root entry, referrer and post
 * interaction into fields, stamps the referrer on the post's track data, applies the state to the
 * view, and then passes the entry on for typed binding. Clicks go to an optional listener with the
 * root entry.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.graphics.Point
import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.vk.core.util.Screen
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.extensions.DimenExtensions
import com.vk.newsfeed.OverlayFrameLayout
import com.renrero.next.data.Analytics
import com.renrero.next.data.PostInteract
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.entries.AttachmentState
import me.brasavel.appkit.views.UsableRecyclerView

abstract class NewsEntryHolder<T : NewsEntry>(view: View, parent: ViewGroup) : BaseViewHolder<T>(wrapWithOverlay(view, parent), parent), UsableRecyclerView.DisableableClickable {

    companion object {
        // Smaller screen side, minus side margins on tablets, capped at 640dp
        fun contentWidth(context: Context): Int {
            val res = context.resources
            val size = Point()
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getRealSize(size)
            // The shorter real display side is used, so orientation does not matter, and tablets
            // lose 84dp. At density 2, a 1600x2560 tablet gives 1600 - 168 = 1432 px, which the
            // 640dp cap (1280 px) lowers to 1280.
            val pageWidth = size.x.let { Math.min(size.x, size.y) } - if (Screen.isTablet(context)) DimenExtensions.dpToPx(res, 84f) else 0
            return Math.min(pageWidth, DimenExtensions.dpToPx(res, 640f))
        }

        // The overlay wrapper is only needed while post view time is being tracked
        private fun wrapWithOverlay(view: View, parent: ViewGroup): View {
            val analytics = Analytics.instance()
            val information = analytics.viewPostTime
            return if (information.isEnabled) {
                val overlay = OverlayFrameLayout(view.context)
                overlay.addView(view)
                if (parent is RecyclerView) {
                    overlay.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                overlay
            } else {
                view
            }
        }
    }

    /**
     * Inflates with attachToRoot false, so the view is not added to the parent here.
     */
    constructor(layout: Int, parent: ViewGroup) : this(LayoutInflater.from(parent.context).inflate(layout, parent, false), parent)

    private var visible: Boolean = true

    private var actionListener: EntryActionListener? = null

    lateinit var rootEntry: NewsEntry
        private set
    private var drawOverlay = false
    var sourceTag: String? = null
        private set
    var postInteract: PostInteract? = null
        private set

    /**
     * Reports the visible flag of the last bound state, so a hidden row counts as not clickable.
     */
    final override fun isEnabled(): Boolean = visible

    @CallSuper open fun bindItem(state: AttachmentState) {
        visible = state.isVisible
        rootEntry = state.rootEntry
        // For a promo post, the track data comes from its wrapped post. Other entry types have
        // none, so no track code is set.
        val trackData = when (state.rootEntry) {
            is Post -> (state.rootEntry as Post).trackData
            is PromoPost -> (state.rootEntry as PromoPost).post.trackData
            else -> null
        }
        trackData?.setTrackCode(state.referrer)
        sourceTag = state.referrer
        postInteract = state.postInteract
        state.applyTo(itemView)
        // Runs last, after every field is set, so subclass binding can read rootEntry, sourceTag
        // and postInteract. The cast to T is unchecked.
        bindItem(state.entry as T)
    }

    fun setOverlay(overlay: Boolean, even: Boolean) {
        drawOverlay = overlay
        // Without the tracking wrapper, the flag is only stored and the view is left alone.
        if (itemView is OverlayFrameLayout) {
            val overlayView = itemView as OverlayFrameLayout
            overlayView.setDrawOverlay(overlay)
            overlayView.setEven(even)
            overlayView.invalidate()
        }
    }

    /**
     * rootEntry is lateinit, so bindItem must have run before a click reaches a set listener.
     */
    final override fun onClick() {
        if (actionListener != null) {
            actionListener!!.onEntryAction(rootEntry)
        }
    }

    fun setActionListener(listener: EntryActionListener?) {
        actionListener = listener
    }

    interface EntryActionListener {
        fun onEntryAction(entry: NewsEntry)
    }
}
