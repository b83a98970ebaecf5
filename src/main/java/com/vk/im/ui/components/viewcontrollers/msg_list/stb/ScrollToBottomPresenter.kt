package com.vk.im.ui.components.viewcontrollers.msg_list.stb

import android.support.annotation.VisibleForTesting
import android.support.v7.widget.RecyclerView
import com.vk.im.ui.R
import com.vk.im.ui.utils.scroll.ScrollEdgeListener
import com.vk.im.ui.utils.scroll.ScrollListenerBase
import com.vk.im.ui.views.ScrollToBottomView

/**
 * Decides from a set of state flags whether the scroll-to-bottom button is scheduled to show or to
 * hide.
 */
internal class ScrollToBottomPresenter @VisibleForTesting private constructor(view: ScrollToBottomView, edgeThreshold: Int, host: Host, private val animator: ScrollToBottomAnimator) {

    interface Host {
        val unreadCount: Int
        fun scrollToBottom()
        fun isPositionVisible(position: Int): Boolean
    }


    private val view: ScrollToBottomView

    fun setUnreadCount(unreadCount: Int) {
        view.setCounter(unreadCount)
        refresh()
        val context = view.context
        val accessibilityText = when {
            // unreadCount is passed twice: once to pick the plural form, once as the format
            // argument.
            unreadCount != 0 -> context.resources.getQuantityString(R.plurals.vkim_accessibility_msg_list_scroll_to_bottom_has_unread, unreadCount, unreadCount)
            else -> context.getString(R.string.vkim_accessibility_msg_list_scroll_to_bottom_default)
        }
        view.setContentDescription(accessibilityText)
    }
    private val host: Host

    /**
     * A bit set of the masks below. Only EDGE_MASK carries over between updates; the other bits
     * are rebuilt from live state on every update.
     */
    private var stateFlags: Long = 0
    private val scrollListener: ScrollListener
    private val edgeListener: EdgeListener

    init {
        this.view = view
        this.host = host
        scrollListener = ScrollListener()
        edgeListener = EdgeListener(edgeThreshold)
        view.setOnClickListener { this.host.scrollToBottom() }
        view.setCounter(0)
        // Starts hidden without animation. attach repeats this, so a newly attached list starts
        // without the button.
        animator.hideImmediately()
    }

    fun cancelAnimation() {
        animator.cancelAnimations()
    }

    /**
     * Builds the animator over the same view. The private constructor accepts an animator so tests
     * can supply one.
     */
    constructor(view: ScrollToBottomView,
                edgeThreshold: Int,
                host: Host) : this(view, edgeThreshold, host, ScrollToBottomAnimator(view))

    fun attach(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(edgeListener)
        animator.hideImmediately()
    }

    @Suppress("unused")
    fun detach(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnScrollListener(edgeListener)
    }

    fun updateFlags(transform: (Long) -> Long) {
        // Compared at the end so the animator is only touched when a flag actually changed. The
        // counter is refreshed either way.
        val oldFlags = stateFlags
        stateFlags = transform(stateFlags)
        // Only the edge flag is kept, the other flags are recomputed below.
        stateFlags = stateFlags and EDGE_MASK
        // While the host reports scrollListener.bottomPosition as visible, the button is scheduled
        // to hide.
        if (host.isPositionVisible(scrollListener.bottomPosition)) {
            stateFlags = stateFlags or BOTTOM_POSITION_VISIBLE_MASK
        }
        if (scrollListener.accumulatedDy > 0) {
            stateFlags = stateFlags or SCROLLED_DOWN_MASK
        }
        if (host.unreadCount > 0) {
            stateFlags = stateFlags or NEW_COUNT_MASK
        }
        view.setCounter(host.unreadCount)
        if (oldFlags == stateFlags) {
            return
        }
        // Shows only when scrolled down (accumulatedDy > 0) with bottomPosition off-screen, and
        // then only if there are unread messages or the edge flag is set. Every other combination
        // schedules a hide.
        if (!hasFlag(stateFlags, DISMISSED) && hasFlag(stateFlags, SCROLLED_DOWN_MASK) && !hasFlag(stateFlags, BOTTOM_POSITION_VISIBLE_MASK)) {
            if (hasFlag(stateFlags, NEW_COUNT_MASK)) {
                animator.scheduleShow()
                return
            }
            if (hasFlag(stateFlags, EDGE_MASK)) {
                animator.scheduleShow()
                return
            }
        }
        animator.scheduleHide()
    }

    fun refresh() {
        updateFlags { it }
    }

    fun dismissButton() {
        updateFlags { setFlag(it, DISMISSED) }
    }

    internal inner class ScrollListener : ScrollListenerBase() {

        override fun onScrollChanged(dx: Int, dy: Int, layoutChanged: Int) {
            refresh()
        }

    }

    internal inner class EdgeListener(edgeThreshold: Int) : ScrollEdgeListener(edgeThreshold) {

        /**
         * Reaching the bottom edge clears the edge flag and reaching the top edge sets it. In
         * between, the flag keeps its last value.
         */
        override fun onBottomEdge(isAtEnd: Boolean) {
            if (isAtEnd) {
                updateFlags { clearFlag(it, EDGE_MASK) }
            }
        }

        override fun onTopEdge(isAtEnd: Boolean) {
            if (isAtEnd) {
                updateFlags { setFlag(it, EDGE_MASK) }
            }
        }

    }

    companion object {

        /**
         * Each mask is a distinct single bit, so flags combine with or and are tested with and.
         */
        private const val NEW_COUNT_MASK = 2L
        private const val SCROLLED_DOWN_MASK = 1L
        private const val BOTTOM_POSITION_VISIBLE_MASK = 4L
        private const val EDGE_MASK = 8L
        private const val DISMISSED = 16L

        private fun hasFlag(flags: Long, mask: Long): Boolean {
            return flags and mask != 0L
        }

        private fun setFlag(flags: Long, flag: Long): Long {
            return flags or flag
        }

        private fun clearFlag(flags: Long, flag: Long): Long {
            return flags and flag.inv()
        }
    }

}
