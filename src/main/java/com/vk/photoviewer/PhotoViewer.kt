/*
 * Shows a list of photos in a full-screen overlay that is added straight to the activity's
 * WindowManager, with a pager, a toolbar, dim and scrim layers and an optional header view. show()
 * adds the overlay and animates the current page's preview from the host thumbnail to full screen.
 * hide() plays the same transition reversed and then removes the overlay; a back press, the
 * toolbar navigation icon and a finished swipe-dismiss all call it. runningAnimator is shared
 * state: while it is set, swipes are refused, hide() does nothing and updatePreview() reports
 * false. Page callbacks keep currentIndex and currentItem in step, and the menu, title and
 * transitions all read them.
 */
package com.vk.photoviewer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.facebook.imagepipeline.request.ImageRequest
import com.renrero.next.R

/**
 * startIndex must be a valid index into items, because items[startIndex] is read during
 * construction; an empty list therefore throws.
 */
class PhotoViewer(
    startIndex: Int,
    val items: List<PhotoViewer.PhotoItem>,
    private val activity: Activity,
    private val callbacks: PhotoViewer.ViewerCallbacks
) : ViewPager.OnPageChangeListener, PhotoPagerAdapter.PhotoPagerListener {
    /**
     * Set when a transition starts. show() clears it after the opening transition, and hide() does
     * not clear it, so once a close begins no further swipe or hide is accepted.
     */
    private var runningAnimator: AnimatorSet? = null

    /**
     * Easing shared by every transition set built in animateOpen.
     */
    private val interpolator = BezierInterpolator(0.58, 0.77, 0.5, 1.0)

    /**
     * Used for both the opening and the closing transition; fadeDuration only times the final
     * pager fade in hide().
     */
    private val openDuration = 280L
    private val fadeDuration = 50L

    // Opening plays the computed transition as is, closing plays it backwards
    private val transformIn: (TransitionProperties) -> TransitionProperties = { it }
    private val transformOut: (TransitionProperties) -> TransitionProperties = { it.reverse() }

    private val windowManager = activity.windowManager

    private var currentIndex = startIndex
    private var currentItem = items[startIndex]
    /**
     * shownItem is the last item reported to onItemShown, so selecting the same item again does
     * not report it twice.
     */
    private var shownItem = currentItem

    private val rootView: FrameLayoutWithInterceptTouchEvent
    private val dimView: View
    private val stubView: View
    private val scrimView: View
    private val toolbar: Toolbar
    private val pager: PhotoViewPager
    private val contentView: View
    private val pagerViews: List<View>
    private val decorViews: List<View>
    private val adapter: PhotoPagerAdapter

    init {
        val layoutInflater = activity.layoutInflater
        // Inflated without a parent because show() attaches it to the window directly.
        val rootView = layoutInflater.inflate(R.layout.photo_viewer_layout, null)
                as FrameLayoutWithInterceptTouchEvent

        dimView = rootView.requireViewById<View>(R.id.pv_dim)
        stubView = rootView.requireViewById<View>(R.id.pv_stub)
        scrimView = rootView.requireViewById<View>(R.id.pv_content_scrim)
        toolbar = rootView.requireViewById<Toolbar>(R.id.pv_toolbar)
        pager = rootView.requireViewById<PhotoViewPager>(R.id.pv_view_pager)

        // Without a host header an empty View is used, so decorViews, the inset listener and the
        // animations need no null checks.
        contentView = callbacks.createHeaderView(rootView) ?: View(activity)
        rootView.addView(contentView)

        pagerViews = listOf(pager)

        decorViews = listOf(dimView, scrimView, toolbar, contentView)

        // The toolbar takes only the top inset, while the header takes both the top and the bottom
        // inset.
        rootView.setOnInsetsChangedListener {
            setTopInset(toolbar, it.top)
            setTopInset(contentView, it.top)
            setBottomInset(contentView, it.bottom)
        }

        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            // Runs on every removal of the overlay, including removeViewImmediate in hide(), so
            // the host is told once the view leaves the window.
            override fun onViewDetachedFromWindow(v: View) {
                callbacks.dismiss()
            }
        })

        rootView.setBackPressedListener(::hide)

        // Making the root focusable and focused lets key input reach it while the overlay is
        // shown.
        rootView.isFocusable = true
        rootView.isFocusableInTouchMode = true
        rootView.requestFocus()

        toolbar.setNavigationOnClickListener {
            hide()
        }

        val fragmentStatePagerAdapter = PhotoPagerAdapter(items, layoutInflater, callbacks, this)
        adapter = fragmentStatePagerAdapter

        // The pager asks the adapter per position whether paging is allowed, so a zoomed-in photo
        // does not page.
        pager.pagingEnabled = fragmentStatePagerAdapter::zoomedOut
        // Gap of 16 dp between pages; at density 2.0 that is 32 px.
        pager.pageMargin =
                (activity.resources.displayMetrics.density * 16f).toInt()
        pager.adapter = fragmentStatePagerAdapter
        // Set before the listener is added, so this jump does not reach onPageSelected; the
        // explicit call at the end of init covers the start page.
        pager.currentItem = startIndex
        pager.addOnPageChangeListener(this)

        val swipeDelegate = object : SwipeDismissTouchListener.Delegate {
            override fun canSwipe(): Boolean {
                // A swipe-dismiss only starts when the current page is zoomed out and no
                // transition is running.
                return fragmentStatePagerAdapter.zoomedOut(pager.currentItem) && runningAnimator == null
            }

            override fun viewRoot(): View {
                return rootView
            }

            override fun getSwipeViews(): List<View> {
                return pagerViews
            }

            override fun getFadeViews(): List<View> {
                return decorViews
            }

            override fun onDismissed() {
                hide()
            }
        }

        // Installed both as the intercept listener and as the root's touch listener, so a drag is
        // seen whether a child or the root handles the touch.
        val touchListener = SwipeDismissTouchListener(swipeDelegate)
        rootView.interceptToucheEventListener = touchListener
        rootView.setOnTouchListener(touchListener)

        this.rootView = rootView

        // Sets the start page's title and menu; it does not call onItemShown, because shownItem
        // already equals the start item.
        onPageSelected(startIndex)
    }

    private fun animateOpen(
        startView: ClippingImageView, values: TransitionProperties,
        duration: Long, onEnd: () -> Unit
    ) {
        dimView.visibility = View.VISIBLE
        scrimView.visibility = View.VISIBLE

        // Stops any ViewPropertyAnimator still running on the preview so it cannot fight the
        // ObjectAnimators below.
        startView.animate().cancel()

        startView.visibility = View.VISIBLE
        startView.alpha = 1f
        // The pivot sits at the top-left corner, so scaling leaves X and Y as the image's top-left
        // position.
        startView.pivotX = 0f
        startView.pivotY = 0f

        // The decor views fade between the two alphas, and the pager slides back to translationY 0
        // from wherever a swipe left it. The preview moves, scales and clips; the clip properties
        // are set by name through their setters on ClippingImageView.
        val animators = arrayOf(
            ObjectAnimator.ofFloat(dimView, View.ALPHA, values.fromAlpha, values.toAlpha),
            ObjectAnimator.ofFloat(scrimView, View.ALPHA, values.fromAlpha, values.toAlpha),
            ObjectAnimator.ofFloat(toolbar, View.ALPHA, values.fromAlpha, values.toAlpha),
            ObjectAnimator.ofFloat(contentView, View.ALPHA, values.fromAlpha, values.toAlpha),

            ObjectAnimator.ofFloat(pager, View.TRANSLATION_Y, pager.translationY, 0f),

            ObjectAnimator.ofFloat(startView, View.X, values.fromX, values.toX),
            ObjectAnimator.ofFloat(startView, View.Y, values.fromY, values.toY),

            ObjectAnimator.ofFloat(startView, View.SCALE_X, values.fromScale, values.toScale),
            ObjectAnimator.ofFloat(startView, View.SCALE_Y, values.fromScale, values.toScale),

            ObjectAnimator.ofInt(startView, "clipX", values.fromClipX, values.toClipX),
            ObjectAnimator.ofInt(startView, "clipTop", values.fromClipTop, values.toClipTop),
            ObjectAnimator.ofInt(startView, "clipBottom", values.fromClipBottom, values.toClipBottom)
        )

        // Create animation
        runningAnimator = AnimatorSet().apply {
            playTogether(*animators)
            interpolator = this@PhotoViewer.interpolator
            this.duration = duration
            // A cancel reaches onAnimationCancel and then onAnimationEnd, so onEnd runs in both
            // cases. On a cancel the child animators are cancelled first, and all their listeners
            // are dropped either way.
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    _onEnded(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    _onEnded(false)
                    onEnd()
                }

                private fun _onEnded(cancel: Boolean) {
                    animators.forEach {
                        if (cancel) it.cancel()
                        it.removeAllListeners()
                    }
                }
            })
            start()
        }
    }

    private fun transitionPreview(transform: (TransitionProperties) -> TransitionProperties, onEnd: () -> Unit) {
        // Computed anew for currentIndex on each call, from the host callbacks, the root view and
        // the current dim alpha.
        val values = TransitionCalculator.INSTANCE.createTransition(
            callbacks,
            currentIndex,
            currentItem,
            rootView,
            dimView.alpha
        )
        // Throws if the adapter has no thumb view for the current page.
        val startView = adapter.getThumbView(currentIndex)!!

        // The preview is resized first and animated only once it is laid out at that size. The
        // adapter's own thumb is hidden just before, so only the moving preview is visible.
        startView.setSize(values.previewWidth, values.previewHeight)

        startView.whenLaidOut {
            adapter.hideThumb(currentIndex)

            // Animate the preview between its thumbnail and full-screen positions
            animateOpen(startView, transform(values), openDuration) {
                onEnd()
            }
        }
    }

    fun show() {
        callbacks.onItemShown(currentItem)

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Closes the activity window's soft keyboard before the overlay covers it.
        imm.hideSoftInputFromWindow(activity.window.decorView.windowToken, 0)

        updateMenu()
        // The menu is filled before the overlay is attached; the transition waits for the root's
        // first layout so that bounds are known.
        windowManager.addView(rootView, callbacks.getOverlayLayoutParams())

        rootView.whenLaidOut {
            transitionPreview(transformIn) {
                adapter.showThumb(currentIndex)

                // Clearing this re-enables swipes and hide(), and makes updatePreview() return
                // true.
                runningAnimator = null

                rootView.postDelayed({
                    if (!rootView.isAttachedToWindow) return@postDelayed
                    // Let the overlay interact with the input method again
                    val layoutParams =
                        rootView.layoutParams as WindowManager.LayoutParams

                    layoutParams.flags =
                            layoutParams.flags and WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM.inv()

                    windowManager.updateViewLayout(rootView, layoutParams)
                }, 500)
            }
        }
    }

    fun hide() {
        // Ignored while detached or while any transition is running, so repeated back presses or
        // taps start at most one close.
        if (!rootView.isAttachedToWindow || runningAnimator != null) return

        transitionPreview(transformOut) {
            // Once the preview is back over the thumbnail, the stub is hidden and the pager fades
            // in for 50 ms before the overlay leaves the window, which reports dismiss.
            stubView.alpha = 0f

            fadeIn(pager, fadeDuration, listener = object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    windowManager.removeViewImmediate(rootView)
                }
            })
        }
    }

    /**
     * Rebuilt on every page change. A menu id of 0 from the host means that page gets no menu,
     * which leaves the toolbar empty.
     */
    private fun updateMenu() {
        toolbar.menu.clear()

        if (callbacks.getMenuIdAt(currentIndex) != 0) {
            toolbar.inflateMenu(callbacks.getMenuIdAt(currentIndex))
            toolbar.setOnMenuItemClickListener {
                // Reads currentIndex at click time, not at the time the menu was inflated.
                callbacks.onMenuItemClick(items[currentIndex], currentIndex, it)
            }

            items[currentIndex]
            toolbar.menu
        }
    }

    override fun updatePreview(): Boolean {
        // Places the stub over the visible part of the host thumbnail. When the host returns no
        // view, the stub is left as it was.
        callbacks.getThumbView(currentIndex)?.let { startView ->
            // Set initial view bounds
            val startBounds = startView.boundsOf
            val thumbBounds = callbacks.getThumbBounds() ?: startBounds

            // When getThumbBounds() is null the bounds meet themselves and stay whole. Example: a
            // thumb spanning y 0..200 with a visible area of 50..400 gives a stub with top 50 and
            // height 150. If the two do not overlap, Rect.setIntersect leaves the full thumb
            // bounds.
            startBounds.setIntersect(startBounds, thumbBounds)

            stubView.setSize(startBounds.width(), startBounds.height())
            stubView.translationX = startBounds.left.toFloat()
            stubView.translationY = startBounds.top.toFloat()

            stubView.background = RoundedColorDrawable(callbacks.getMenuResId(), callbacks.getBottomInset())
        }

        // Tells the adapter whether the preview may be used now; this is false while a transition
        // runs.
        return runningAnimator == null
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Runs during drags as well, so currentIndex can change before onPageSelected; position is the
     * leftmost page of the scroll.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        currentIndex = position
        currentItem = items[position]
    }

    override fun onPageSelected(position: Int) {
        currentIndex = position
        currentItem = items[position]
        // The start page was told in show(); each other page is told once it is selected.
        if (currentItem !== shownItem) {
            shownItem = currentItem
            callbacks.onItemShown(currentItem)
        }

        // The title is built from the position and the current item count.
        toolbar.title = callbacks.formatTitle(position, items.size)

        updateMenu()
    }

    /** The caller added pages to the end of items: the pager and the title take them in. */
    fun onItemsAdded() {
        adapter.notifyDataSetChanged()
        toolbar.title = callbacks.formatTitle(currentIndex, items.size)
    }

    interface PhotoItem {
        val url: String
        val allUrls: List<String>
        val title: String
        val imageWidth: Int
        val imageHeight: Int
    }

    interface ViewerHost {
        /**
         * May return null when the host has no view for that index.
         */
        fun getThumbView(index: Int): View?
        fun getThumbBounds(): Rect?

        fun dismiss()
    }

    interface ViewerCallbacks : ViewerHost {
        /**
         * Returning null gives an empty header view.
         */
        fun createHeaderView(root: ViewGroup): View?

        fun getMenuResId(): Int

        /**
         * A value of 0 means that page has no menu.
         */
        fun getMenuIdAt(index: Int): Int

        /**
         * Called for the start item in show() and then once each time a different item is
         * selected.
         */
        fun onItemShown(item: PhotoItem)

        fun formatTitle(position: Int, size: Int): String

        fun formatSubtitle(description: PhotoItem): String

        /**
         * Its return value is the toolbar's menu-click result.
         */
        fun onMenuItemClick(item: PhotoItem, position: Int, menuItem: MenuItem): Boolean

        fun buildImageRequest(context: Context, url: String, description: PhotoItem): ImageRequest

        /**
         * The overlay is added to the window with these params, and show() later clears
         * FLAG_ALT_FOCUSABLE_IM in them.
         */
        fun getOverlayLayoutParams(): WindowManager.LayoutParams

        fun getTopInset(): Int

        fun getBottomInset(): Int
    }

    companion object
}
