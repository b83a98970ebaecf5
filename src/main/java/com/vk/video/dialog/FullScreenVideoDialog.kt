/*
 * Shows a swipeable video dialog full screen. It opens by growing the player views from the host's
 * cover rectangle, and it closes with one of three animations chosen at dismiss time. Dismiss
 * requests pass through requestDismiss and then animateDismiss. animateDismiss picks one of three
 * closes: sliding out to the right (play), sliding up (slideUpToView), or shrinking back into the
 * host (runDismissAnimations). Every animated close ends the same way: releaseAndNotifyHidden
 * first, then the parent's dismiss. Running animators are held in currentAnimator, mainAnimator
 * and secondaryAnimator, so that isAnimating and cancelAnimations can see them. Subclasses supply
 * the faded overlay views and the dismiss-ready and swipe flags.
 */
package com.vk.video.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewTreeObserver
import com.vk.media.player.video.ResizeAnimator
import com.vk.media.player.video.VideoResizer
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.dialog.VideoDialogHost
import com.renrero.next.media.MediaPlayback
import com.renrero.next.ui.layout.SwipeLayout

/**
 * The parent always receives the VideoFullScreenDialog style, whatever themeResId holds.
 */
abstract class FullScreenVideoDialog(
    context: Context,
    callback: VideoDialogHost,
    themeResId: Int
) : SwipeVideoDialog(context, callback, R.style.VideoFullScreenDialog) {

    /**
     * Set at the start of requestDismiss and dismissNow and never reset, so once set canDismiss
     * stays false.
     */
    private var dismissed = false

    protected val isDismissed: Boolean
        get() = dismissed

    /**
     * Runs after the isAnimating check has passed and before the closing animation is chosen, so a
     * request that is ignored never reaches it.
     */
    protected abstract fun onDismissStart()

    /**
     * Read only in the pre-draw step of animateDismiss. When it is true and the dialog is not
     * dismiss-ready, the dialog slides up instead of out to the right.
     */
    protected abstract val isSwipeInProgress: Boolean

    /**
     * Entries may be null and are skipped by setListAlpha. On a shrink-back close, the alpha of
     * the first entry is the starting alpha for every view.
     */
    protected abstract fun getAnimatedViews(): List<View?>

    init {
        // Lays the content out behind the status and navigation bars with stable insets, so
        // swipeLayout can span the whole screen. These flags do not hide the bars.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * A single-value ofFloat animates from the current translation, so a partly swiped layout
     * moves on from where it is. For example, with right = 1080 the layout ends 1080 px to the
     * right. Volume fades to zero over the same 300 ms.
     */
    private fun play() {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    this@FullScreenVideoDialog.swipeLayout,
                    View.TRANSLATION_X,
                    this@FullScreenVideoDialog.swipeLayout.right.toFloat()
                ),
                ObjectAnimator.ofFloat(
                    this@FullScreenVideoDialog.swipeLayout,
                    SwipeLayout.VOLUME,
                    this@FullScreenVideoDialog.swipeLayout.volume,
                    0f
                )
            )

            // Clearing currentAnimator first means isAnimating no longer sees this set. Then
            // playback is released and the dialog closes through the parent without re-entering
            // dismiss().
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@FullScreenVideoDialog.currentAnimator = null
                    this@FullScreenVideoDialog.releaseAndNotifyHidden()
                    this@FullScreenVideoDialog.dismissWithoutAnimation()
                }
            })
            duration = 300L
            start()
            // Stored after start() so isAnimating reports the set while it runs. The end listener
            // clears it.
            this@FullScreenVideoDialog.currentAnimator = this
        }
    }

    /**
     * Moves the layout up by the view's visible height: with height 400 and top -100, the target
     * translationY is -400 + 100 = -300. With no view, the layout moves up by its bottom
     * coordinate.
     */
    private fun slideUpToView(view: View?) {
        val i = if (view == null) {
            -this@FullScreenVideoDialog.swipeLayout.bottom
        } else {
            -view.height + Math.abs(view.top)
        }

        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    this@FullScreenVideoDialog.swipeLayout,
                    View.TRANSLATION_Y,
                    i.toFloat()
                ),
                ObjectAnimator.ofFloat(
                    this@FullScreenVideoDialog.swipeLayout,
                    SwipeLayout.VOLUME,
                    this@FullScreenVideoDialog.swipeLayout.volume,
                    0f
                )
            )

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    this@FullScreenVideoDialog.currentAnimator = null
                    this@FullScreenVideoDialog.releaseAndNotifyHidden()
                    this@FullScreenVideoDialog.dismissWithoutAnimation()
                }
            })
            duration = 300L
            start()
            this@FullScreenVideoDialog.currentAnimator = this
        }
    }

    /**
     * Drops the request while anything is animating. Otherwise slideOutRight wins outright. If the
     * host is not animating, the slide-up starts at once. In the remaining case the choice waits
     * for the first pre-draw of a freshly created content view.
     */
    private fun animateDismiss(view: View?, slideOutRight: Boolean, forceSlideUp: Boolean) {
        if (isAnimating) {
            return
        }

        onDismissStart()

        if (slideOutRight) {
            play()
            return
        }

        if (!callback.isAnimating) {
            slideUpToView(view)
            return
        }

        // Deferring the choice to the pre-draw lets fillViewRect in runDismissAnimations measure
        // player views and rectangles from the new layout.
        val contentView = createContentView().apply {
            clearAnimation()
        }

        contentView.run {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // Removed on its first call, so the choice runs exactly once. Returning true
                    // lets that frame draw.
                    viewTreeObserver.removeOnPreDrawListener(this)

                    // The order of the checks matters: dismiss-ready beats swipe state, and
                    // forceSlideUp only counts when the dialog is not dismiss-ready.
                    if (this@FullScreenVideoDialog.isDismissReady) {
                        runDismissAnimations(this@FullScreenVideoDialog)
                    } else if (this@FullScreenVideoDialog.isSwipeInProgress || forceSlideUp) {
                        slideUpTo(this@FullScreenVideoDialog, view)
                    } else {
                        slideOutRightHelper(this@FullScreenVideoDialog)
                    }

                    return true
                }
            })
        }
    }

    /**
     * The flag is set even when the request is then dropped because mainAnimator, such as the
     * opening resize, is still running. A dropped request is not retried.
     */
    private fun requestDismiss(view: View?, slideOutRight: Boolean) {
        dismissed = true
        if (mainAnimator?.isRunning == true) {
            return
        }
        animateDismiss(view, slideOutRight, forceSlideUp = false)
    }

    final override fun dismiss(view: View?, slideOutRight: Boolean) {
        requestDismiss(view, slideOutRight)
    }

    override fun dismiss() {
        requestDismiss(view = null, slideOutRight = false)
    }

    /**
     * Marks the dialog dismissed, calls cancelAnimations, then releases playback and closes
     * through the parent's dismiss with no animation.
     */
    final override fun dismissNow() {
        dismissed = true
        cancelAnimations()
        releaseAndNotifyHidden()
        super.dismiss()
    }

    final override fun canDismiss(): Boolean {
        return !isDismissed && !isAnimating
    }

    final override fun isInlineSupported(): Boolean {
        return true
    }

    /**
     * The shared last step of every animated close: it deactivates media playback and tells the
     * host through onAnimationEnd2.
     */
    protected open fun releaseAndNotifyHidden() {
        MediaPlayback.setActive(false, false)
        callback.onAnimationEnd2()
    }

    protected open fun notifyShowStarted() {
        callback.onAnimationStart()
    }

    protected abstract val isDismissReady: Boolean

    /**
     * Calls the parent's dismiss, skipping this class's override, which would route back into
     * requestDismiss.
     */
    protected fun dismissWithoutAnimation() {
        super.dismiss()
    }

    /**
     * Stops playback first, but the close still animates. forceSlideUp makes the pre-draw step
     * slide up rather than out to the right when the dialog is not dismiss-ready. This path does
     * not set the dismissed flag.
     */
    fun dismissInstantly() {
        MediaPlayback.setActive(false, false)
        animateDismiss(null, false, true)
    }

    /**
     * Cancels leftover animators and then waits for the content view's first pre-draw, so
     * contentRect and windowRect are measured before the players grow from the host's cover
     * rectangle.
     */
    override fun onShow(dialog: DialogInterface?) {
        cancelAnimations()

        val contentView = createContentView()
        contentView.run {

            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    viewTreeObserver.removeOnPreDrawListener(this)

                    callback.onShowRequested()
                    notifyShowStarted()

                    val secondary = secondaryPlayer
                    val primary = primaryPlayer

                    // The secondary player's animator drives the overlay, background, video alpha
                    // and volume. It is stored as mainAnimator, so dismiss requests are dropped
                    // until it ends. With no secondary player, the host position is reset at once.
                    if (secondary != null) {
                        VideoResizer.fillViewRect(contentRect, secondary.getView())
                        ResizeAnimator(
                            callback.coverRect,
                            callback.displayRect,
                            callback.fitType,
                            contentRect,
                            secondary.getContentScaleType(),
                            false,
                            secondary
                        ).apply {
                            duration = 300
                            interpolator = SwipeVideoDialog.interpolator
                            addUpdateListener(
                                FadeUpdateListener(this, this@FullScreenVideoDialog, getAnimatedViews())
                            )
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    callback.resetPosition()
                                }
                            })
                            start()
                            mainAnimator = this
                        }
                    } else {
                        callback.resetPosition()
                    }

                    // The primary player grows to the whole window rectangle with the same timing
                    // but no listeners, and is tracked in secondaryAnimator.
                    if (primary != null) {
                        VideoResizer.fillViewRect(windowRect, primary.getView())
                        ResizeAnimator(
                            callback.coverRect,
                            callback.displayRect,
                            callback.fitType,
                            windowRect,
                            primary.getContentScaleType(),
                            false,
                            primary
                        ).apply {
                            duration = 300
                            interpolator = SwipeVideoDialog.interpolator
                            start()
                            secondaryAnimator = this
                        }
                    }

                    return true
                }
            })
        }
    }

    companion object {
        /**
         * Posted by runDismissAnimations 200 ms after the shrink starts, so the host resets its
         * position before the 300 ms animation ends.
         */
        private class DismissRunnable(
            private val dialog: FullScreenVideoDialog
        ) : Runnable {
            override fun run() {
                dialog.callback.resetPosition()
            }
        }

        /**
         * Overlay views stay transparent until the value reaches 0.75 and then rise to full. For
         * example, at 0.9 the alpha is (0.9 - 0.75) * 4 = 0.6. Background alpha is value * 255, so
         * 0.5 gives 127. Video alpha and volume follow the value directly.
         */
        private class FadeUpdateListener(
            private val animator: ResizeAnimator,
            private val dialog: FullScreenVideoDialog,
            private val views: List<View?>
        ) : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animator.animatedValue as Float
                setListAlpha(dialog, views, Math.max(value - 0.75f, 0f) * 4f)
                dialog.swipeLayout.backgroundAlpha = (value * 255f).toInt()
                dialog.swipeLayout.videoViewsAlpha = value
                dialog.swipeLayout.volume = value
            }
        }

        /**
         * Scales the values captured when the close began by the animator's progress, so the close
         * continues from whatever a swipe left. Overlay and video alpha share one formula: with
         * initialAlpha 1 and progress 0.8, both become (0.8 - 0.75) * 4 = 0.2. A background of 200
         * at progress 0.5 becomes 100.
         */
        private class TransitionUpdateListener(
            private val animator: ResizeAnimator,
            private val initialAlpha: Float,
            private val views: List<View?>,
            private val initialBackgroundAlpha: Int,
            private val initialVolume: Float,
            private val dialog: FullScreenVideoDialog
        ) : ValueAnimator.AnimatorUpdateListener {

            override fun onAnimationUpdate(animation: ValueAnimator) {
                val progress = animator.animatedValue as Float
                val newAlpha = initialAlpha * Math.max(progress - 0.75f, 0f) * 4f
                setListAlpha(dialog, views, newAlpha)
                dialog.swipeLayout.videoViewsAlpha = newAlpha
                dialog.swipeLayout.backgroundAlpha = (initialBackgroundAlpha * progress).toInt()
                dialog.swipeLayout.volume = initialVolume * progress
            }
        }

        /**
         * Without a secondary player the dialog closes at once, yet the primary animator and the
         * delayed host reset still run afterwards. With one, the reverse resize, flagged true,
         * closes the dialog from its end listener after 300 ms.
         */
        fun runDismissAnimations(dialog: FullScreenVideoDialog) {
            dialog.run {
                val secondary = secondaryPlayer
                val primary = primaryPlayer

                if (secondary == null) {
                    releaseAndNotifyHidden()
                    dismissWithoutAnimation()
                } else {
                    VideoResizer.fillViewRect(contentRect, secondary.getView())

                    ResizeAnimator(
                        callback.coverRect,
                        callback.displayRect,
                        callback.fitType,
                        contentRect,
                        secondary.getContentScaleType(),
                        true,
                        secondary
                    ).apply {
                        duration = 300
                        interpolator = SwipeVideoDialog.interpolator
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                mainAnimator = null
                                releaseAndNotifyHidden()
                                dismissWithoutAnimation()
                            }
                        })

                        // The starting values are read once, before start(). An empty list or a
                        // null first entry gives a starting alpha of 0, which keeps the overlay
                        // hidden throughout.
                        val views = getAnimatedViews()
                        val backgroundAlpha = swipeLayout.backgroundAlpha
                        val alpha = views.firstOrNull()?.alpha ?: 0f
                        val volume = swipeLayout.volume

                        addUpdateListener(
                            TransitionUpdateListener(this, alpha, views, backgroundAlpha, volume, dialog)
                        )
                        start()
                        mainAnimator = this
                    }
                }

                if (primary != null) {
                    VideoResizer.fillViewRect(windowRect, primary.getView())

                    ResizeAnimator(
                        callback.coverRect,
                        callback.displayRect,
                        callback.fitType,
                        windowRect,
                        primary.getContentScaleType(),
                        true,
                        primary
                    ).apply {
                        duration = 300
                        interpolator = SwipeVideoDialog.interpolator
                        start()
                        secondaryAnimator = this
                    }
                }

                ViewUtils.postDelayed(DismissRunnable(dialog), 200)
            }
        }

        /**
         * Together with slideOutRightHelper, lets the pre-draw listener reach private instance
         * methods.
         */
        fun slideUpTo(dialog: FullScreenVideoDialog, view: View?) {
            dialog.run {
                slideUpToView(view)
            }
        }

        /**
         * The dialog parameter is not used. Null entries are skipped.
         */
        fun setListAlpha(dialog: FullScreenVideoDialog, views: List<View?>, alpha: Float) {
            views.forEach { view ->
                view?.alpha = alpha
            }
        }

        fun slideOutRightHelper(dialog: FullScreenVideoDialog) {
            dialog.run {
                play()
            }
        }
    }

}
