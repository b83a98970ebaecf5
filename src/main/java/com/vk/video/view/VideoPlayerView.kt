/*
 * Adapts VideoView for list items. It reports how much of its parent is visible and how far its
 * content is from the parent's center. A focused flag gates touches and progress display, and
 * focus changes fade a cover view in or out. Each video change rebinds the header and footer it
 * was given and routes their clicks to buttonsListener. Seek and resize buttons, the top scrim and
 * the bottom panel are switched off.
 */
package com.vk.video.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.vk.dto.common.VideoFile
import com.vk.media.player.video.VideoResizer
import com.renrero.next.media.VideoTracker
import com.renrero.next.utils.L

class VideoPlayerView private constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : VideoView(context, attrs, defStyleAttr) {

    constructor(context: Context) : this(context, null, 0)

    /**
     * Running cover fade, kept so a later focus change can cancel it; cleared when the fade ends.
     */
    private var animator: ValueAnimator? = null
    /**
     * Starts false, so a new item ignores touches and keeps progress hidden until
     * setFocused(true).
     */
    private var focused: Boolean = false
    var listPosition: Int = 0
        private set
    var clickListener: View.OnClickListener? = null
    var coverView: View? = null
    var contentView: View? = null
    var headerView: VideoHeaderView? = null
    var footerPanel: VideoBottomPanelView? = null
    private val rect = Rect()
    private val location = IntArray(2)

    override fun getPlayerType(): VideoTracker.PlayerType {
        return VideoTracker.PlayerType.CAROUSEL
    }

    /**
     * Returns the visible share of the parent's height, rounded to a whole percent and capped at
     * 1. Example: a 400 px parent visible from 100 to 400 gives 300/400 = 75%, so it returns 0.75.
     * It returns 1 without a contentView, and 0 when the visible rect starts at or below
     * contentView's bottom.
     */
    override fun getPercentageOnScreen(): Float {
        if (contentView == null) {
            return 1f
        }
        val parent = parent as View
        parent.getLocalVisibleRect(rect)
        if (rect.top < 0 && rect.bottom < 0 && rect.top < rect.bottom) {
            return 0f
        }
        if (rect.top >= contentView!!.bottom) {
            return 0f
        }
        val percents = Math.abs(rect.bottom - rect.top).toFloat() / parent.height * 100f
        return Math.min(1f, Math.round(percents).toFloat() / 100f)
    }

    /**
     * Returns 0 without a contentView. Otherwise it returns the absolute vertical gap between
     * contentView's on-screen center and a point half this view's height below the parent's top.
     */
    override fun getScreenCenterDistance(): Int {
        if (contentView == null) {
            return 0
        }
        contentView!!.getLocationOnScreen(location)
        val contentTop = location[1]
        val contentCenterY = contentTop + (contentView!!.height + contentTop - contentTop) / 2
        val parent = parent as View
        parent.getLocationOnScreen(location)
        val parentTop = location[1]
        val parentCenterY = parentTop + (height + parentTop - parentTop) / 2
        return Math.abs(parentCenterY - contentCenterY)
    }

    protected override fun onViewClicked(v: View) {
        super.onViewClicked(v)
        if (clickListener != null) {
            clickListener!!.onClick(v)
        }
    }

    override fun isAdPlaying(): Boolean
    {
        return isAttachedToWindow
    }

    override fun isPlaying(): Boolean
    {
        return false
    }

    override fun play()
    {
        return
    }

    /**
     * The listeners are set before binding, so header and footer buttons feed the same
     * buttonsListener as the player's own controls.
     */
    override fun onVideoChanged(video: VideoFile) {
        super.onVideoChanged(video)
        footerPanel?.setButtonsOnClickListener(buttonsListener)
        headerView?.setButtonsOnClickListener(buttonsListener)
        footerPanel?.bind(video)
        headerView?.bind(video)
        footerPanel?.setMarginTop(true)
    }

    override fun measureSubtitles() {

    }

    /**
     * Nothing happens with no callback or while it reports an error. When not loading, the cover
     * shows firstFrame, falling back to bigThumb if that is null or empty. While loading,
     * ViewHelper.setVisibility is given INVISIBLE for videoCover instead.
     */
    override fun updateCover(video: VideoFile?)
    {
        val callback = callback
        if (callback != null) {
            if (!callback.isError) {
                if (!callback.isLoading) {
                    val uri = video!!.firstFrame
                    loadCoverImage(if (!TextUtils.isEmpty(uri)) uri!! else video.bigThumb, callback.isLive, false)
                } else {
                    me.brasavel.appkit.c.ViewHelper.setVisibility(videoCover, View.INVISIBLE)
                }
            }
        }
    }

    override fun updateSeekButtons(video: VideoFile)
    {
        seekView.hideSeekButtons()
    }

    /**
     * While unfocused, the progress indicator is requested hidden whatever the caller asks.
     */
    override fun setProgressVisible(visible: Boolean) {
        if (focused) {
            super.setProgressVisible(visible)
        } else {
            super.setProgressVisible(false)
        }
    }

    /**
     * Acts only on a real change. Focus moves the cover to alpha 0 and unfocus moves it to 0.75,
     * either by a 300 ms fade or at once. The play button follows focus unless a seek is in
     * progress.
     */
    fun setFocused(isFocused: Boolean, animate: Boolean) {
        if (focused != isFocused) {
            L.logDebug("Video item focused = $isFocused video = ${videoFile?.videoId}")
            focused = isFocused
            // The cover dims the item while it is not focused
            val targetAlpha = if (isFocused) 0f else 0.75f
            animator?.cancel()
            if (animate) {
                if (callback != null && !callback!!.isSeeking) {
                    me.brasavel.appkit.c.ViewHelper.setVisibility(playButton, if (isFocused) View.VISIBLE else View.INVISIBLE)
                }
                val coverAnimator = ObjectAnimator.ofFloat(coverView!!, FrameLayout.ALPHA, coverView!!.alpha, targetAlpha)
                coverAnimator.addListener(object : AnimatorListenerAdapter() {
                    // The cover is made visible at the start so a fade from INVISIBLE can be seen.
                    // At the end it is hidden again only if it faded to 0.
                    override fun onAnimationStart(animation: Animator) {
                        if (coverView != null) {
                            coverView!!.visibility = View.VISIBLE
                        }
                    }


                    override fun onAnimationEnd(animation: Animator) {
                        if (coverView != null) {
                            coverView!!.visibility = if (targetAlpha == 0f) View.INVISIBLE else View.VISIBLE
                        }
                        animator = null
                    }
                })
                coverAnimator.duration = 300
                coverAnimator.start()
                animator = coverAnimator
            } else {
                if (callback != null && !callback!!.isSeeking) {
                    playButton.visibility = if (isFocused) View.VISIBLE else View.INVISIBLE
                }
                if (coverView != null) {
                    coverView!!.visibility = if (targetAlpha == 0f) View.INVISIBLE else View.VISIBLE
                    // A transparent cover stops taking clicks, so taps reach the player beneath
                    // it.
                    coverView!!.isClickable = targetAlpha != 0f
                    coverView!!.alpha = targetAlpha
                }
            }
            updateViewState()
            // Losing focus also hides the controls and end menu, then calls onResume on the
            // callback.
            if (!isFocused) {
                setUIVisibility(false)
                setEndMenuVisible(false)
                if (callback != null) {
                    callback!!.onResume()
                }
            }
        }
    }

    /**
     * The position is stored before onVideoChanged runs. The cover filter, end view and controls
     * are then reset, so a reused view shows none of the previous item's state.
     */
    fun bindWithPosition(video: VideoFile, position: Int) {
        listPosition = position
        onVideoChanged(video)
        videoCover.clearColorFilter()
        endView.visibility = View.GONE
        setUIVisibility(false)
    }

    /**
     * Only a viewCallback that implements VideoItemCallback receives the fullscreen request; other
     * callbacks ignore it.
     */
    protected override fun onFullscreenClicked() {
        if (viewCallback != null) {
            (viewCallback as? VideoItemCallback)?.onOpenFullscreen()
        }
    }

    protected override fun applyFitType(type: VideoResizer.VideoFitType): Boolean {
        seekView.setResizeButtonVisibility(false)
        return false
    }

    override fun onAttach()
    {
        return
    }

    protected override fun updateDrawTop(isChromeCast: Boolean)
    {
        scrimView.setDrawTop(false)
    }

    public override fun setMuted(isMuted: Boolean) {
        setFocused(isMuted, true)
    }

    protected override fun getShouldShowBottomPanel(): Boolean {
        return false
    }

    protected override fun isBottomPanelHidden(): Boolean {
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Unfocused, it returns false and does not consume the touch.
        return if (focused) super.onTouchEvent(event) else false
    }

    /**
     * Only hiding is reported to viewCallback, always as false; a request to show is dropped.
     */
    protected override fun setDecorViewVisibility(visible: Boolean) {
        if (!visible && viewCallback != null) {
            viewCallback!!.onDecorVisibilityChanged(false)
        }
    }

    interface VideoItemCallback : VideoView.ViewCallback {
        fun onOpenFullscreen()
    }
}
