/*
 * Full-screen dialog that pins a content view to the bottom over a dimming scrim. It slides the
 * view up on show and back down on dismiss. An event-bus subscription dismisses the dialog when a
 * people, groups or poll filter update is posted. The subscription lives until the dismiss
 * animation ends: finishDismiss then closes the window and disposes it. Both animations wait for
 * the content to be measured, because the slide distance is the measured height.
 */
package com.vk.search

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.vk.core.util.AnimUtils
import com.vk.core.util.DrawableUtils
import com.vk.core.util.MeasureWaiter
import com.vk.poll.views.PollFilterDialogView
import com.vk.reactive.EventBus
import com.vk.search.view.GroupsSearchParamsView
import com.vk.search.view.PeopleSearchParamsView
import com.renrero.next.R
import com.renrero.next.ViewUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Predicate

class SlidingDialog(private val activity: Activity, private val contentView: View) : Dialog(activity, R.style.FullScreenDialogDialog) {
    private val disposables = CompositeDisposable()
    /**
     * Its alpha is animated from 0 to 255 on show and back to 0 on dismiss.
     */
    private val scrim = ColorDrawable(0x66000000)

    init {

        val root = FrameLayout(activity)
        root.setBackgroundDrawable(this.scrim)
        // A tap on the scrim area goes through the animated dismiss(), not straight to closing.
        root.setOnClickListener { this.dismiss() }

        val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        // Bottom gravity with a wrap_content height keeps the content on the bottom edge, so
        // moving it down by its own height puts it just off screen.
        lp.gravity = Gravity.BOTTOM
        root.addView(contentView, lp)

        setContentView(root)

        ViewUtils.setStatusBarColor(window, ContextCompat.getColor(activity, R.color.status_bar_bg))

        // Close the dialog when a matching bus event arrives
        val disp = EventBus.getBus()
                .toObservable()
                .filter(Predicate<Any> { it is PeopleSearchParamsView.EventPeopleParamsUpdated || it is GroupsSearchParamsView.EventGroupsParamsUpdated || it is PollFilterDialogView.FilterChangedEvent })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { dismiss() }
        disposables.add(disp)
    }

    fun getContent(): View {
        return contentView
    }

    /**
     * An exception from super.dismiss() is swallowed so that disposal still runs.
     */
    private fun finishDismiss() {
        try {
            super.dismiss()
        } catch (ignore: Exception) {
        }

        // Disposing the subscription here stops later bus events from starting another dismiss.
        disposables.dispose()
    }

    /**
     * Slides the content down by its height and fades the scrim over 225 ms, and closes the window
     * only when the animation ends. Each call starts its own animator, so a scrim tap and a bus
     * event together run finishDismiss twice.
     */
    override fun dismiss() {
        MeasureWaiter.whenMeasured(contentView) { h ->
            val animator = AnimatorSet()
            animator.playTogether(
                    ObjectAnimator.ofFloat(getContent(), View.TRANSLATION_Y, h.toFloat()),
                    ObjectAnimator.ofInt(scrim, DrawableUtils.ALPHA, 0))
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    finishDismiss()
                }
            })
            animator.duration = 225
            animator.interpolator = AnimUtils.DEFAULT_INTERPOLATOR
            animator.start()
        }
    }

    override fun show() {
        super.show()

        // Both are hidden before measuring so the content doesn't flash at its resting position
        // before the translation is set.
        scrim.alpha = 0
        contentView.alpha = 0f

        MeasureWaiter.whenMeasured(contentView) { h ->
            getContent().translationY = h.toFloat()
            getContent().alpha = 1f

            val animator = AnimatorSet()
            animator.playTogether(
                    ObjectAnimator.ofFloat(getContent(), View.TRANSLATION_Y, h.toFloat(), 0f),
                    ObjectAnimator.ofInt(scrim, DrawableUtils.ALPHA, 255))
            animator.duration = 225
            animator.interpolator = AnimUtils.DEFAULT_INTERPOLATOR
            animator.start()
        }
    }
}
