/*
 * Base for a video dialog that a swipe gesture can close. Construction inflates the subclass
 * layout, takes its swipe layout as the gesture source, makes the dialog that layout's navigation
 * callback and listens to its own show event. show and dismiss register and unregister the dialog
 * with the navigation delegate of the hosting activity. Subclasses supply the layout, content view
 * and players, and drive up to three animators that isAnimating reports on and cancelAnimations
 * stops.
 */
package com.vk.video.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.view.View
import android.view.animation.Interpolator
import com.vk.core.util.ContextUtils
import com.vk.media.player.video.VideoPlayer
import com.vk.navigation.Dismissible
import com.vk.navigation.NavigationHost
import com.renrero.next.R
import com.renrero.next.dialog.VideoDialogHost
import com.renrero.next.ui.CubicBezierInterpolator
import com.renrero.next.ui.layout.AbstractSwipeLayout

abstract class SwipeVideoDialog(context: Context, protected val callback: VideoDialogHost, themeResId: Int) :
    Dialog(context, themeResId), DialogInterface.OnShowListener, Dismissible, AbstractSwipeLayout.NavigationCallback {

    val swipeLayout: AbstractSwipeLayout
    protected val contentRect = Rect()
    protected val windowRect = Rect()
    protected abstract val primaryPlayer: VideoPlayer?
    protected abstract val secondaryPlayer: VideoPlayer?

    protected abstract fun createContentView(): View
    /**
     * Called from the base init block, before subclass properties are initialized, so the value
     * must not depend on them.
     */
    protected abstract fun getLayoutId(): Int

    protected var mainAnimator: ValueAnimator? = null
    protected var secondaryAnimator: ValueAnimator? = null
    protected var currentAnimator: Animator? = null


    fun markSwiped(animation: Boolean) {
        swiped = true
    }

    /**
     * Set to true only by markSwiped, and nothing here sets it back to false.
     */
    var swiped = false
        private set
    var isClosable = true

    /** A swipe may close the dialog only while it is closable and may be dismissed. */
    override fun isSwipeAllowed(): Boolean = isClosable && canDismiss()

    protected val isAnimating: Boolean
        get() = currentAnimator?.isRunning == true || mainAnimator?.isRunning == true || secondaryAnimator?.isRunning == true

    /**
     * Listeners are removed before each cancel so no cancel or end callbacks run. The main and
     * secondary animators are dropped, while currentAnimator stays referenced but stopped.
     */
    protected fun cancelAnimations() {
        mainAnimator?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            mainAnimator = null
        }

        secondaryAnimator?.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            secondaryAnimator = null
        }

        currentAnimator?.run {
            removeAllListeners()
            cancel()
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Unregistering happens only when the activity found from the context is a NavigationHost;
        // show() registers under the same check.
        val activity: Activity? = ContextUtils.findActivity(context)
        if (activity is NavigationHost) {
            activity.navigationDelegate.removeDialog(this)
        }
    }

    /**
     * Registration runs after the window is shown, under the same NavigationHost check that
     * dismiss uses to unregister.
     */
    override fun show() {
        super.show()
        val activity: Activity? = ContextUtils.findActivity(context)
        if (activity is NavigationHost) {
            activity.navigationDelegate.addDialog(this@SwipeVideoDialog)
        }
    }


    init {
        val parentView = View.inflate(context, getLayoutId(), null)
        parentView.fitsSystemWindows = false
        // The inflated layout must contain an AbstractSwipeLayout with this id, because the cast
        // fails otherwise.
        swipeLayout = parentView.findViewById(R.id.swipe_layout)
        swipeLayout.setNavigationCallback(this)
        swipeLayout.setup()
        setContentView(parentView)
        // The dialog is its own OnShowListener, so the subclass's onShow runs each time it
        // appears.
        setOnShowListener(this)
        setCanceledOnTouchOutside(false)
    }

    companion object {
        /**
         * Shared easing curve for subclass animations.
         */
        val interpolator: Interpolator = CubicBezierInterpolator(0.58, 0.77, 0.5, 1.0)
    }
}
