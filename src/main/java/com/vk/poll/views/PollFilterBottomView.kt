/*
 * A vertical bottom bar that shows one of three states with a description line under it: a
 * progress view while work runs, or a tinted icon when it succeeds or fails. Every constructor
 * calls init, which inflates the layout into this view and caches its children, so setStatus and
 * the listener setters work only after construction. A Retry button appears only for a failure.
 * The companion sizes let a list leave room for the bar and let the bar slide out of sight.
 */
package com.vk.poll.views

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.extensions.setClickActionSafe
import com.renrero.next.R
import com.renrero.next.utils.L

class PollFilterBottomView : LinearLayout {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Filled only by init; reading one before init has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var cancelButton: View
    private lateinit var replayButton: View
    private lateinit var statusImage: AppCompatImageView
    private lateinit var progressView: View
    private lateinit var paramsDescription: TextView

    private fun init() {
        orientation = LinearLayout.VERTICAL
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(com.renrero.next.R.layout.poll_filter_bottom_view, this)
        cancelButton = findViewById(R.id.cancelBtn)
        replayButton = findViewById(R.id.replayBtn)
        statusImage = findViewById(R.id.statusImageView)
        progressView = findViewById(R.id.progress)
        paramsDescription = findViewById(R.id.paramsDescription)
    }

    /**
     * PROGRESS hides the icon and the Retry button and shows the progress view. FAIL and SUCCESS
     * show the icon, and only FAIL also shows Retry. The description text is set in every case.
     */
    fun setStatus(status: Status, description: String) {
        if (status == Status.PROGRESS) {
            statusImage.visibility = View.GONE
            progressView.visibility = View.VISIBLE
            replayButton.visibility = View.GONE
        } else {
            statusImage.visibility = View.VISIBLE
            progressView.visibility = View.GONE
            replayButton.visibility = if (status == Status.FAIL) View.VISIBLE else View.GONE

            val statusInfo = when (status) {
                Status.FAIL -> com.renrero.next.R.drawable.ic_error_circle_24 to ContextCompat.getColor(AppContextHolder.context, R.color.nice_red)
                Status.SUCCESS -> com.renrero.next.R.drawable.ic_params_24 to ContextCompat.getColor(AppContextHolder.context, R.color.accent_blue)
                else -> {
                    // A status with no entry here is logged and drawn like FAIL, with the error
                    // icon and red tint.
                    L.d("Incorrect status $status")
                    com.renrero.next.R.drawable.ic_error_circle_24 to ContextCompat.getColor(AppContextHolder.context, R.color.nice_red)
                }
            }
            val resId = statusInfo.first
            val tintColor = statusInfo.second

            // Same tint for both enabled and disabled states
            val states = arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled))
            val colors = intArrayOf(tintColor, tintColor)
            val colorState = ColorStateList(states, colors)

            // The tint list is set before the drawable, so the new icon shows in the new color.
            ImageViewCompat.setImageTintList(statusImage, colorState)
            statusImage.setImageResource(resId)
        }
        paramsDescription.text = description
    }

    fun setCancelClickListener(listener: () -> Unit) {
        cancelButton.setClickActionSafe { listener.invoke() }
    }

    fun setReplayClickListener(listener: () -> Unit) {
        replayButton.setClickActionSafe { listener.invoke() }
    }

    enum class Status {
        PROGRESS,
        FAIL,
        SUCCESS
    }

    companion object {
        /**
         * Both sizes are computed once, through Screen.dp, when the companion is first used.
         */
        private val SMALL_SIZE = Screen.dp(56)
        val smallSize: Int
            get() = SMALL_SIZE

        /**
         * Both bottomPadding and hiddenTranslation return this value. The space a list reserves is
         * therefore always the same as the distance the bar moves to hide.
         */
        private val LARGE_SIZE = Screen.dp(62)
        val largeSize: Int
            get() = LARGE_SIZE

        /** The room a list leaves under its rows while the bar covers its bottom. */
        fun bottomPadding() = LARGE_SIZE

        /** How far down the bar goes to be off screen. */
        fun hiddenTranslation() = LARGE_SIZE.toFloat()

    }
}
