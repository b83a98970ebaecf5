/*
 * Drives the header of the posting screen and reports its clicks and lifecycle events to a
 * PickerView. bindViews must come after setAuthorSelectListener, because it passes that listener
 * to the authors adapter and then notifies it. onRefresh slides the authors panel down below the
 * action bar and turns the arrow; onStart slides the panel back up. While either slide runs,
 * interactive is false, and isAllSelected reports that flag. release drops the view references,
 * after which most calls do nothing.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import android.animation.Animator
import android.support.v7.widget.AppCompatImageView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.extensions.setClickListenerSafe
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.spacing.EdgeSpacingDecoration
import com.vk.newsfeed.posting.TargetPickerContract
import com.vk.sharing.target.Target
import com.renrero.next.R
import me.brasavel.appkit.c.ViewHelper

class HeaderPostingView : View.OnClickListener, TargetPickerContract.TargetPickerPresenter {

    private companion object {
        /**
         * Read once from the application context and used as the fade duration in updateButtons
         * and updateSwitches.
         */
        private val shortAnimTime = AppContextHolder.context.resources.getInteger(android.R.integer.config_shortAnimTime)
    }

    private var senderLayout: View? = null
    private var userNameText: TextView? = null
    private var postEditingText: View? = null
    private var avatarImage: VKImageView? = null
    private var authorsLayout: View? = null
    private var authorArrow: View? = null
    private var authorsRecycler: RecyclerPaginatedView? = null
    private var headerTitleText: TextView? = null
    private var doneButton: AppCompatImageView? = null

    private var authorsAdapter: AuthorsAdapter? = null
    /**
     * Receives clicks and lifecycle callbacks, and is cast to OnAuthorSelectListener for the
     * adapter.
     */
    private var authorSelectListener: TargetPickerContract.PickerView? = null
    /**
     * Kept so onStop can cancel a slide or turn that is still running.
     */
    private var authorsAnimator: ViewPropertyAnimator? = null
    private var arrowAnimator: ViewPropertyAnimator? = null

    /**
     * Loaded from dimens in bindViews; stays 0 when the root has no context.
     */
    private var authorsLayoutHeight: Float = 0.toFloat()
    private var authorsLayoutElevation: Float = 0.toFloat()
    /**
     * This 56dp default is replaced by the theme's actionBarSize in bindViews.
     */
    private var actionBarHeight = Screen.dp(56)
    /**
     * Cleared by both animator listeners while a slide runs, restored when it ends or is
     * cancelled, and also settable through setInteractive.
     */
    private var interactive = true


    /**
     * Makes the panel visible at the start, so it can be seen while it slides in.
     */
    private val showAuthorsLayoutAnimatorListener by lazy {
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                interactive = true
            }

            override fun onAnimationCancel(animation: Animator) {
                interactive = true
            }

            override fun onAnimationStart(animation: Animator) {
                interactive = false
                authorsLayout?.setVisible(true)
            }
        } }

    /**
     * Hides the panel whether the slide ends or is cancelled, but calls showError only on a normal
     * end.
     */
    private val hideAuthorsLayoutAnimatorListener by lazy {
        object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                interactive = true
                authorsLayout?.setVisible(false)
                authorSelectListener?.showError()
            }

            override fun onAnimationCancel(animation: Animator) {
                interactive = true
                authorsLayout?.setVisible(false)
            }

            override fun onAnimationStart(animation: Animator) {
                interactive = false
            }
        } }

    /**
     * Both interpolators use the same factor, so showing and hiding decelerate alike.
     */
    private val showInterpolator by lazy {
        DecelerateInterpolator(1.25f)
    }

    private val hideInterpolator by lazy {
        DecelerateInterpolator(1.25f)
    }

    override fun getTargets(): List<Target> {
        // Empty only before bindViews creates the adapter; release keeps the adapter.
        return authorsAdapter?.items ?: emptyList()
    }

    override fun bindViews(root: View) {
        authorsLayoutHeight = root.context?.resources?.getDimension(R.dimen.newsfeed_newpost_authors_layout_height) ?: 0.toFloat()
        authorsLayoutElevation = root.context?.resources?.getDimension(R.dimen.newsfeed_newpost_authors_layout_elevation) ?: 0.toFloat()
        // Reads the theme's action bar height in pixels, falling back to 56dp without a context.
        actionBarHeight = root.context?.let { ContextUtils.getThemeDimensionPixelSize(it, android.R.attr.actionBarSize) } ?: Screen.dp(56)

        // the attached presenter also receives author selection from the list
        authorsAdapter = AuthorsAdapter(authorSelectListener as OnAuthorSelectListener)

        // The adapter already exists at this point, so the recycler set-up below can attach it.
        senderLayout = root.findViewById(R.id.posting_sender_layout)
        senderLayout?.setOnClickListener(this)
        authorsLayout = root.findViewById(R.id.posting_author_layout)
        userNameText = root.findViewById(R.id.posting_user_name_text)
        postEditingText = root.findViewById(R.id.posting_post_editing_text)
        avatarImage = root.findViewById(R.id.posting_avatar_image)
        authorArrow = root.findViewById(R.id.posting_author_arrow)
        authorsRecycler = root.findViewById(R.id.posting_author_recycler_paginated_view)
        val closeButton = root.findViewById<View>(R.id.posting_close_button)
        headerTitleText = root.findViewById(R.id.posting_header_title_text)

        closeButton.setClickListenerSafe(this)
        doneButton = root.findViewById(R.id.posting_done_button)
        doneButton?.setClickListenerSafe(this)

        authorsRecycler?.let {
            it.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).setOrientation(0).build()
            it.setAdapter(authorsAdapter)
            it.setSwipeRefreshEnabled(false)
            it.recyclerView.addItemDecoration(
                    EdgeSpacingDecoration(0, Screen.dpToPx(4f), true))
        }

        // Notified last, once every view and the adapter are in place.
        authorSelectListener?.onHeaderViewCreated()
    }

    /**
     * Must be called before bindViews, which hands this listener to the adapter and notifies it.
     */
    fun setAuthorSelectListener(listener: TargetPickerContract.PickerView) {
        this.authorSelectListener = listener
    }

    fun getAuthorSelectListener(): TargetPickerContract.PickerView? {
        return authorSelectListener
    }

    /**
     * The adapter ignores targets it does not hold, but the avatar and name are updated
     * regardless.
     */
    override fun selectTarget(target: Target) {
        authorsAdapter?.setSelectedTarget(target)
        avatarImage?.load(target.photo)
        userNameText?.text = target.name
        // With as?, the weight and width change is skipped unless the parent supplies LinearLayout
        // params.
        val params = userNameText?.layoutParams as? LinearLayout.LayoutParams
        params?.weight = 1f
        params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.let {
            userNameText?.layoutParams = it
        }
    }

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    override fun updateState(enabled: Boolean, animated: Boolean) {
        doneButton?.let { done ->
            if (!done.isEnabled && enabled && animated) {
                done.isPressed = true
                done.postDelayed({ doneButton?.isPressed = false }, 250L)
            }
            done.isEnabled = enabled

            done.context?.let {
                // The tint follows the enabled state: accent blue when enabled, inactive colour
                // when not.
                done.setColorFilter(ContextUtils.getColor(it, if (enabled) R.color.accent_blue else R.color.newpost_done_inactive)) }
        }
    }

    /** Puts an author the list does not hold yet at its end. */
    override fun deselectTarget(target: Target) {
        // The indexOf check keeps a target from appearing twice.
        authorsAdapter?.let { if (it.indexOf(target) == -1) it.add(target) }
    }

    override fun updateButtons(visible: Boolean, animated: Boolean) {
        // Both paths hide with GONE; the animated one fades over shortAnimTime.
        if (animated) {
            ViewHelper.setVisibility(headerTitleText, if (visible) View.VISIBLE else View.GONE, true, shortAnimTime)
        } else {
            headerTitleText?.setVisible(visible)
        }
    }

    override fun isAllSelected(): Boolean {
        // Returns the interactive flag, so the result is false while a panel slide is running.
        return interactive
    }

    override fun updateSwitches(visible: Boolean, animated: Boolean) {
        if (animated) {
            ViewHelper.setVisibility(senderLayout, if (visible) View.VISIBLE else View.GONE, true, shortAnimTime)
        } else {
            senderLayout?.setVisible(visible)
        }
    }

    override fun loadTargets() {
        // Only shows the list's loading state; nothing is fetched here.
        authorsRecycler?.showLoading()
    }

    override fun getList(): AbstractPaginatedView? {
        return authorsRecycler
    }

    override fun onRefresh() {
        // Places the panel one height above the top, then slides it down by height plus bar. For
        // example, with height 100 and bar 56, it goes from y=-100 to y=56, just under the action
        // bar.
        authorsLayout?.y = -authorsLayoutHeight
        authorsAnimator = authorsLayout
                ?.animate()
                ?.setDuration(250)
                ?.setInterpolator(showInterpolator)
                ?.setListener(showAuthorsLayoutAnimatorListener)
                ?.translationYBy(authorsLayoutHeight + actionBarHeight)
                ?.withLayer()
        authorsAnimator?.start()
        // The arrow turns from 0 to 180 degrees in step with the slide.
        authorArrow?.rotation = 0f
        arrowAnimator = authorArrow?.animate()
                ?.setDuration(250)
                ?.rotation(180f)
                ?.withLayer()
        arrowAnimator?.start()
    }

    override fun onStart() {
        // Slides up from wherever the panel is, by its height, elevation and the bar together. For
        // example, from 56 with height 100 and elevation 4, it ends at y=-104.
        authorsAnimator = authorsLayout
                ?.animate()
                ?.setDuration(250)
                ?.setInterpolator(hideInterpolator)
                ?.setListener(hideAuthorsLayoutAnimatorListener)
                ?.translationYBy(-(authorsLayoutHeight + authorsLayoutElevation + actionBarHeight))
                ?.withLayer()
        authorsAnimator?.start()
        // Turning from 180 to 360 leaves the arrow looking the same as at 0.
        authorArrow?.rotation = 180f
        arrowAnimator = authorArrow?.animate()
                ?.setDuration(250)
                ?.rotation(360f)
                ?.withLayer()
        arrowAnimator?.start()
    }

    override fun onStop() {
        // Cancelling runs the active listener's cancel callback, which restores interactive. The
        // panel and arrow are then reset to the start position that onRefresh uses.
        authorsAnimator?.cancel()
        arrowAnimator?.cancel()
        authorsLayout?.y = -authorsLayoutHeight
        authorArrow?.rotation = 0f
    }

    override fun onResume() {
        // Hides the arrow and makes the sender row stop taking clicks, so onSenderClick is no
        // longer reached.
        authorArrow?.setVisible(false)
        senderLayout?.isClickable = false
    }

    override fun onPause() {
        (userNameText?.layoutParams as FrameLayout.LayoutParams).let {
            // Pins the name to the bottom with half the bar height as margin; a 168 px bar gives
            // 84 px.
            it.gravity = Gravity.BOTTOM
            it.bottomMargin = actionBarHeight / 2
            userNameText?.layoutParams = it
        }

        postEditingText?.setVisible(true)
        // Enables the button without touching its tint, which only updateState sets.
        doneButton?.isEnabled = true
    }

    override fun release() {
        // The listener is told while the views are still referenced; once they are nulled, the
        // safe calls elsewhere become no-ops.
        authorSelectListener?.onHeaderViewReleased()
        doneButton = null
        authorArrow = null
        senderLayout = null
        authorsLayout = null
        avatarImage = null
        userNameText = null
        authorsRecycler = null
        headerTitleText = null
    }

    override fun onClick(v: View?) {
        // Only the sender row, close button and done button are dispatched; any other view is
        // ignored.
        when (v?.id) {
            R.id.posting_sender_layout -> authorSelectListener?.onSenderClick()
            R.id.posting_close_button -> authorSelectListener?.onCloseClick()
            R.id.posting_done_button -> authorSelectListener?.onDoneClick()
        }
    }

}
