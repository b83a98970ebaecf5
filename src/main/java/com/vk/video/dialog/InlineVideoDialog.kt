/*
 * Shows a swipeable video dialog inline. Its players grow from the host's cover rectangle on show,
 * and on dismiss they either shrink back or fade out. The embedded flag decides whether the dialog
 * switches global media playback and whether landscape orientation is tracked. In landscape mode
 * the dialog closes at once and canDismiss refuses. Playback volume is fixed at zero, and several
 * parent hooks are empty. Both animated closes end in notifyHideStarted and dismissInternal.
 */
package com.vk.video.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.view.View
import android.view.ViewTreeObserver
import com.vk.media.player.video.ResizeAnimator
import com.vk.media.player.video.VideoResizer
import com.renrero.next.ViewUtils
import com.renrero.next.dialog.VideoDialogHost
import com.renrero.next.media.MediaPlayback
import com.renrero.next.ui.layout.AbstractSwipeLayout

/**
 * embedded is fixed at construction. When it is true, MediaPlayback is left alone and landscape
 * tracking is enabled.
 */
abstract class InlineVideoDialog(
    context: Context,
    callback: VideoDialogHost,
    private val embedded: Boolean,
    themeResId: Int
) : SwipeVideoDialog(context, callback, themeResId) {

    fun isEmbedded(): Boolean = embedded

    /**
     * True only for embedded dialogs whose orientation is not portrait. Non-embedded dialogs never
     * enter it, whatever the rotation.
     */
    private var landscapeMode = false
    /**
     * Set by dismiss and dismissNow, never cleared, and read only by canDismiss.
     */
    private var dismissed = false

    init {
        // Taken from the resources' configuration at construction. Later, only applyConfiguration
        // updates it, so configuration changes must be forwarded or the flag goes stale.
        with(context.resources) {
            updateLandscapeMode(configuration)
        }
        // Non-embedded dialogs activate playback here and deactivate it in dismissInternal.
        if (!embedded) {
            MediaPlayback.setActive(true, false)
        }
    }

    private fun updateLandscapeMode(config: Configuration) {
        landscapeMode = embedded && config.orientation != Configuration.ORIENTATION_PORTRAIT
    }

    /**
     * Always reports zero; setVolume2 ignores what it is given.
     */
    override fun getPlaybackVolume(): Float {
        return 0f
    }

    override fun setVolume2(value: Float) {}

    final override fun isInlineSupported(): Boolean {
        return true
    }

    fun applyConfiguration(newConfig: Configuration) {
        updateLandscapeMode(newConfig)
    }

    /**
     * The view and direction are ignored, so both dismiss overloads close the same way.
     */
    override fun dismiss(view: View?, slideOutRight: Boolean) {
        dismiss()
    }

    override fun setPlaybackControlsVisible(visible: Boolean) {}

    /**
     * Starts at once with no pre-draw wait, using the rectangles as they are measured now.
     * onShowRequested is sent only when there is a secondary player.
     */
    override fun onShow(dialog: DialogInterface?) {
        cancelAnimations()

        val secondary = secondaryPlayer
        val primary = primaryPlayer

        if (secondary != null) {
            // The background starts transparent so the update listener can fade it in; a value of
            // 0.5 gives 127.
            swipeLayout.backgroundAlpha = 0

            VideoResizer.fillViewRect(contentRect, secondary.getView())

            callback.onShowRequested()
            ResizeAnimator(
                callback.coverRect,
                callback.displayRect,
                callback.fitType,
                contentRect,
                secondary.getContentScaleType(),
                false,
                secondary
            ).apply {
                // When the dialog is not closable, the duration is 0, so the animator jumps to its
                // end and notifyShowFinished runs at once.
                duration = if (isClosable) 300L else 0L
                interpolator = SwipeVideoDialog.interpolator
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animation: Animator) {
                        notifyShowStarted()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        notifyShowFinished()
                    }
                })
                addUpdateListener {
                    val value = animatedValue as Float
                    swipeLayout.backgroundAlpha = (255 * value).toInt()
                    swipeLayout.volume = value
                }
                start()
                mainAnimator = this
            }
        }

        // The primary player uses the same duration rule but no listeners, and is tracked in
        // secondaryAnimator.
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
                duration = if (isClosable) 300L else 0L
                interpolator = SwipeVideoDialog.interpolator
                start()
                secondaryAnimator = this
            }
        }
    }

    /**
     * Resets the host position. The shrink-back close also posts it 200 ms after its animation
     * starts.
     */
    open fun notifyShowFinished() {
        callback.resetPosition()
    }

    /**
     * When true, dismiss takes the fade path even while the host is animating.
     */
    fun setSkipAnimation(skip: Boolean) {
        skipAnimation = skip
    }

    /**
     * Called after a closing animation ends, or directly by dismissNow, right before
     * dismissInternal. It forwards to onAnimationEnd2.
     */
    open fun notifyHideStarted() {
        callback.onAnimationEnd2()
    }

    open fun notifyShowStarted() {
        callback.onAnimationStart()
    }

    /**
     * The last close step. super.dismiss skips this class's override, so it cannot loop back.
     */
    protected fun dismissInternal() {
        if (!embedded) {
            MediaPlayback.setActive(false, false)
        }

        super.dismiss()
    }

    override fun dismiss() {
        dismissed = true

        // in landscape the dialog closes without animation
        if (landscapeMode) {
            dismissNow()
            return
        }

        // The reverse resize is used only while the host is animating and skipAnimation is off.
        // Otherwise the fade below runs.
        if (callback.isAnimating && !skipAnimation) {
            // an animation is already running
            if (isAnimating) {
                return
            }

            cancelAnimations()

            val secondary = secondaryPlayer
            val primary = primaryPlayer
            // The players are read now, but the animators wait for the recreated content view's
            // first pre-draw.
            val view = createContentView().apply {
                clearAnimation()
            }

            view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    view.viewTreeObserver.removeOnPreDrawListener(this)

                    if (secondary != null) {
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
                            duration = 300L
                            interpolator = SwipeVideoDialog.interpolator
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    notifyHideStarted()
                                    dismissInternal()
                                }
                            })
                            // The starting values are read once. Progress is capped by the
                            // starting video alpha so the views never brighten while closing, and
                            // video alpha trails by 0.5. For example, a start of 1 at value 0.8
                            // gives 0.3, and anything at or below 0.5 is hidden.
                            val backgroundAlpha = swipeLayout.backgroundAlpha
                            val volume = swipeLayout.volume
                            val videoViewsAlpha = swipeLayout.videoViewsAlpha
                            addUpdateListener {
                                val value = Math.min(animatedValue as Float, videoViewsAlpha)
                                swipeLayout.videoViewsAlpha = Math.max(0f, value - 0.5f)
                                swipeLayout.backgroundAlpha = (backgroundAlpha * value).toInt()
                                swipeLayout.volume = volume * value
                            }
                            start()
                            mainAnimator = this
                        }
                    }

                    // The primary player shrinks back to the window rectangle over the same 300
                    // ms, tracked in secondaryAnimator.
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
                            duration = 300L
                            interpolator = SwipeVideoDialog.interpolator
                            start()
                            secondaryAnimator = this
                        }
                    }

                    // Resets the host position 200 ms into the 300 ms shrink.
                    ViewUtils.postDelayed(Runnable { notifyShowFinished() }, 200L)
                    return true
                }
            })
            return
        }

        // The fade path runs when the host is not animating or skipAnimation is set. It too waits
        // for the recreated content view's first pre-draw.
        val view = createContentView().apply {
            clearAnimation()
        }

        // fade the content out together with the volume and the background
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                view.pivotX = 0f
                view.pivotY = 0f

                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(view, View.ALPHA, view.alpha, 0f),
                    ObjectAnimator.ofFloat(
                        swipeLayout,
                        AbstractSwipeLayout.VOLUME,
                        swipeLayout.volume,
                        0f
                    ),
                    ObjectAnimator.ofFloat(
                        swipeLayout,
                        AbstractSwipeLayout.VIDEO_VIEWS_ALPHA,
                        swipeLayout.videoViewsAlpha,
                        0f
                    ),
                    ObjectAnimator.ofInt(
                        swipeLayout,
                        AbstractSwipeLayout.BACKGROUND_ALPHA,
                        swipeLayout.backgroundAlpha,
                        0
                    )
                )
                set.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Timing from start: the host reset fires at about 200 ms,
                        // notifyHideStarted at 300 ms, and dismissInternal about 100 ms after
                        // that.
                        currentAnimator = null
                        notifyHideStarted()
                        ViewUtils.postDelayed(Runnable { dismissInternal() }, 100L)
                    }
                })
                set.duration = 300L
                set.interpolator = SwipeVideoDialog.interpolator
                set.start()
                ViewUtils.postDelayed(Runnable { callback.resetPosition() }, 200L)
                // Stored after start() so isAnimating sees the set; the end listener clears it.
                currentAnimator = set
                return true
            }
        })
    }

    /**
     * Closes with no animation. dismiss uses it in landscape mode, and it has no landscape or
     * animation check of its own.
     */
    final override fun dismissNow() {
        dismissed = true

        if (!embedded) {
            MediaPlayback.setActive(false, false)
        }

        notifyHideStarted()
        dismissInternal()
    }

    override fun onResumeLayout() {}

    /**
     * Refuses once dismissed, while animating, or in landscape mode.
     */
    override fun canDismiss(): Boolean {
        return !dismissed && !isAnimating && !landscapeMode
    }

    /**
     * Written only by setSkipAnimation and read only by dismiss. It defaults to false.
     */
    private var skipAnimation = false

}
