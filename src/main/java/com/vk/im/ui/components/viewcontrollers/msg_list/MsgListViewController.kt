/*
 * Builds a FrameLayout holding a RecyclerView laid out from its end, a sticky date view over its
 * top and a scroll-to-bottom button at its bottom end. It serves as the ListScrollView of a
 * ReadVisibilityTracker: every scroll makes the tracker check again, and the tracker calls back
 * here to set the scrolled-up flag, the sticky date and the button. The scrolled-up flag decides
 * whether the list follows new rows. The unread count set from outside feeds the button. Both
 * callback and onRead are read only when events happen, so while they are null those events go
 * nowhere.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.core.util.Screen
import com.vk.im.engine.models.messages.Msg
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapter
import com.vk.im.ui.components.viewcontrollers.msg_list.stb.ScrollToBottomPresenter
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.RecyclerPositionFinder
import com.vk.im.ui.components.viewcontrollers.msg_list.stickydate.StickyDateController
import com.vk.im.ui.components.viewcontrollers.msg_list.visibility.ItemPositionProvider
import com.vk.im.ui.components.viewcontrollers.msg_list.visibility.ListScrollView
import com.vk.im.ui.components.viewcontrollers.msg_list.visibility.ReadVisibilityTracker
import com.vk.im.ui.views.ScrollToBottomView
import com.vk.im.ui.views.msg.MsgStickyDateView
import com.vk.im.ui.views.span.LinkSpanClickHandler

/**
 * The view of a dialog's message list, last message at the bottom: its rows, the date of the rows on top while it
 * scrolls, the scroll-to-bottom button with the unread count, and which messages were read. Its rows' events go to
 * callback through MsgListListenerProxy.
 */
class MsgListViewController(inflater: LayoutInflater, private val scrollEnabled: () -> Boolean) : ListScrollView {

    var callback: MsgListEvents? = null

    /**
     * Told of the newest message scrolled into sight, to mark the dialog read up to it
     */
    var onRead: ((Msg) -> Unit)? = null

    val view = FrameLayout(inflater.context)
    val adapter = MsgListAdapter(inflater.context, inflater)
    /**
     * stackFromEnd anchors the rows to the bottom, so a short dialog sits against the bottom edge
     * and the first layout shows the last message.
     */
    private val layoutManager = LinearLayoutManager(inflater.context).apply { stackFromEnd = true }
    val recycler: RecyclerView = object : RecyclerView(inflater.context) {
        // While scrollEnabled() returns false, the list intercepts every touch, so its rows get
        // none. When it returns true, RecyclerView decides as usual.
        override fun onInterceptTouchEvent(e: MotionEvent) = !scrollEnabled() || super.onInterceptTouchEvent(e)
    }
    private val stickyDate: StickyDateController
    private val scrollToBottom: ScrollToBottomPresenter
    /**
     * Position lookups are delegated to RecyclerPositionFinder; markRead is the only method
     * changed.
     */
    private val positions = object : ItemPositionProvider by RecyclerPositionFinder(recycler, layoutManager, adapter) {
        override fun markRead(position: Int, isRead: Boolean) {
            // Reading reaches the newest message in sight
            if (isRead) adapter.getEntry(layoutManager.findLastVisibleItemPosition())?.msg?.let { onRead?.invoke(it) }
        }
    }
    private val tracker = ReadVisibilityTracker(this, positions)
    /**
     * The list starts as not scrolled up, so it follows new rows until the user moves away from
     * the bottom.
     */
    private var scrolledUp = false
    private var unread = 0

    init {
        recycler.layoutManager = layoutManager
        adapter.setListener(MsgListListenerProxy(this))
        adapter.setSpanListener(LinkSpanClickHandler)
        adapter.setSpanLongListener(LinkSpanClickHandler)
        recycler.adapter = adapter
        recycler.addItemDecoration(ItemDecorationImpl(adapter))
        // With clipping off, rows stay drawn inside the bottom padding set by setBottomOffset, so
        // content scrolls under whatever covers that area.
        recycler.clipToPadding = false
        view.addView(recycler)
        val date = MsgStickyDateView(inflater.context).apply { id = R.id.msg_list_sticky_date }
        view.addView(date, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        stickyDate = StickyDateController(view)
        val button = ScrollToBottomView(inflater.context)
        // The button sits 12dp from the end edge and 72dp above the bottom.
        view.addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM).apply { setMargins(0, 0, Screen.dp(12), Screen.dp(72)) })
        scrollToBottom = ScrollToBottomPresenter(button, 3, object : ScrollToBottomPresenter.Host {
            // The presenter reads the count through this getter, so the value stored by
            // setUnreadCount is the one it sees.
            override val unreadCount get() = unread
            // Both flags true means scrollToLast jumps with scrollToPosition, with no animation.
            override fun scrollToBottom() = scrollToLast(true, true)
            // A negative position counts as visible. Otherwise a position counts once the last
            // visible row reaches it: with row 40 last in sight, 38 is visible and 45 is not.
            override fun isPositionVisible(position: Int) = position < 0 || layoutManager.findLastVisibleItemPosition() >= position
        })
        scrollToBottom.attach(recycler)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Every scroll event, horizontal ones included, makes the tracker recompute the read
            // and scroll state.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = tracker.updateReadState()
        })
    }

    /**
     * Only bottom padding is set, and any top or side padding is cleared. getVisibleRect subtracts
     * this padding from the visible area.
     */
    fun setBottomOffset(offset: Int) = recycler.setPadding(0, 0, 0, offset)

    fun setUnreadCount(count: Int) {
        // Stored before the presenter is told, so a refresh that reads unreadCount sees the new
        // value.
        unread = count
        scrollToBottom.setUnreadCount(count)
    }

    /**
     * After new rows: keeps the bottom in sight unless the list was scrolled up
     */
    fun onDataChanged() = recycler.post { tracker.updateScrollState(false) }

    // The list as ReadVisibilityTracker sees it; its date parts are the sticky date's

    override fun getVisibleRect(outRect: Rect) {
        // The visible area leaves out the padding: a 1000px-high list with 120px bottom padding
        // gives a rect from 0 to 880.
        outRect.set(0, recycler.paddingTop, recycler.width, recycler.height - recycler.paddingBottom)
    }

    override fun setScrolledUp(scrolledUp: Boolean) {
        this.scrolledUp = scrolledUp
        // Being scrolled up and showing the sticky date go together; both switch off at the
        // bottom.
        stickyDate.setVisible(scrolledUp)
    }

    override fun setFirstVisibleItemId(itemId: Long) {
        // canScrollVertically(1) is true while there is content below, so the date shows anywhere
        // but at the very bottom.
        setScrolledUp(recycler.canScrollVertically(1))
        stickyDate.setDate(itemId)
    }

    /**
     * The value passed in is not read; the presenter works out the button state again from its
     * host.
     */
    override fun setScrollDownVisible(visible: Boolean) = scrollToBottom.refresh()

    override fun setLastReadOffset(offset: Int) = Unit

    /**
     * New rows keep the bottom in sight only while the user has not scrolled up.
     */
    override fun isAutoScrollEnabled() = !scrolledUp

    override fun scrollToLast(smooth: Boolean, immediately: Boolean) {
        val last = adapter.itemCount - 1
        // An empty list has no last position (itemCount 0 gives -1), so nothing scrolls and the
        // flag stays as it was.
        if (last < 0) return
        // An animated scroll happens only when smooth is true and immediately is false; the other
        // three combinations jump.
        if (smooth && !immediately) recycler.smoothScrollToPosition(last) else recycler.scrollToPosition(last)
        // The flag is cleared at once, even while a smooth scroll is still moving, so auto-scroll
        // is back on straight away.
        setScrolledUp(false)
    }

    /**
     * The date parts of ListScrollView go on to StickyDateController unchanged.
     */
    override fun setOffset(offset: Int) = stickyDate.setOffset(offset)

    override fun setDate(date: Long) = stickyDate.setDate(date)

    override fun getBounds(outRect: Rect) = stickyDate.getBounds(outRect)

    override fun setVisible(visible: Boolean) = stickyDate.setVisible(visible)

    override fun show(visible: Boolean, immediately: Boolean) = stickyDate.show(visible, immediately)

    override fun isVisible() = stickyDate.isVisible()

    override fun hide(immediately: Boolean) = stickyDate.hide(immediately)
}
