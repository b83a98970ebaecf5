/*
 * Turns a pager offset into a story-capture trigger inside the attach picker. As the offset
 * changes, one circle is scaled, another is faded, and an oval background is blended between light
 * gray and accent blue. A reverse drag, a tap or a click then opens the story camera.
 * dispatchTakeStory asks for camera and storage permissions and starts CreateStoryActivity with
 * request code 200, and onActivityResult then either closes the picker or reports the send and
 * finishes with the result. A main-looper handler delays swipe launches, and gesture and
 * lastOffset are kept in the saved instance state.
 */
package com.vk.attachpicker.fragment

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.attachpicker.AttachActivity
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ColorUtils2
import com.vk.core.util.GeometryUtils
import com.vk.core.util.Screen
import com.vk.extensions.inflateLayout
import com.vk.extensions.isClickLocked
import com.vk.extensions.setClickActionSafe
import com.vk.permission.PermissionHelper
import com.vk.stories.CreateStoryActivity
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.auth.AuthManager
import kotlin.math.min
import kotlin.math.sqrt

class StoryPickerFragment : BaseFragment2() {
    private var peerId = 0
    private lateinit var background: ShapeDrawable
    private lateinit var growingCircle: ImageView
    private lateinit var steadyCircle: ImageView
    /**
     * Set by the container's touch listener: true during DOWN or MOVE, false after any other
     * action, so a swipe back only schedules a launch once the finger is up.
     */
    private var touching: Boolean = false
    private var lastOffset: Float = 0F
    /**
     * Set when a launch starts and cleared only in finishAttachPicker; while true, onOffsetChanged
     * updates visuals but triggers nothing.
     */
    private var inProgress: Boolean = false

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Stays SWIPE unless onTap sets TAP, and is reset to SWIPE after the camera result, so reports
     * name the gesture that opened the camera.
     */
    private var gesture = StoryReporter.Gesture.SWIPE

    private fun dispatchTakeStory() {
        inProgress = true
        PermissionHelper.requestPermissionsWithCallbacks(
            activity as Activity,
            PermissionHelper.cameraStoragePermissions,
            R.string.permissions_intent_story,
            R.string.permissions_intent_story_settings,
            {
                // The permission callback can arrive after the fragment has detached, so the
                // launch is skipped when there is no activity.
                if (activity != null) {
                    StoryReporter.reportAction(
                        StoryReporter.Action.OPEN_CAMERA,
                        StoryReporter.AttachType.STORY,
                        gesture,
                        peerId
                    )
                    val intent = Intent(activity, CreateStoryActivity::class.java).apply {
                        putExtra("mode", 3)
                        putExtra("open_from", "im")
                        putExtra("publish_from_id", AuthManager.getCurrentUser().getUid())
                        putExtra("story_target", 0)
                        putExtra("recipient_name", peerId)
                    }
                    // Request code 200 is the only one handled in onActivityResult.
                    startActivityForResult(intent, 200)
                }
            },
            {
                // A denied permission closes the whole picker and clears inProgress.
                finishAttachPicker()
            }
        )
    }

    private fun finishAttachPicker() {
        inProgress = false
        (activity as? AttachActivity)?.closePicker()
    }

    /**
     * Returns true when the offset was consumed (a launch is running, scheduled or started, or a
     * tap is waiting), and false when there is no view or nothing was triggered.
     */
    fun onOffsetChanged(offset: Float, width: Int): Boolean {
        if (view == null) {
            return false
        }

        // Scale runs from 3 at offset 0 down to 1 at offset 1; offset 0.5 gives 2.
        growingCircle.scaleX = 3.0F - 2.0F * offset
        growingCircle.scaleY = 3.0F - 2.0F * offset
        growingCircle.translationX = (width / 2).toFloat()
        steadyCircle.translationX = (width / 2).toFloat()
        // Fully opaque up to offset 0.75, then fading: 0.9 gives 0.4 and 1 gives 0.
        steadyCircle.alpha = min(1F, 4.0F * (1.0F - offset))
        steadyCircle.invalidate()

        // The factor is 0 at offset 0.65 or below and 1 at 0.7 or above. At offset 0.675 it is
        // 0.5, and its square root, about 0.707, is passed to the blend.
        val blendFactor = GeometryUtils.clamp(20.0F * offset - 13.0F, 0.0F, 1.0F)
        background.paint.color = ColorUtils2.blend(
            accentBlueColor,
            lightGrayColor,
            sqrt(blendFactor.toDouble()).toFloat()
        )

        // True when the offset went down or stayed the same, meaning the drag is moving back
        // toward 0.
        val deragging = lastOffset - offset >= 0F
        lastOffset = offset

        if (inProgress) {
            return true
        }

        // The 0.65 threshold is the same point where the background blend factor reaches 0.
        if (offset < 0.65f && deragging) {
            if (gesture == StoryReporter.Gesture.TAP) {
                // A tap-started move only launches when the offset lands exactly on 0; earlier
                // steps are consumed without action.
                if (offset == 0F) {
                    dispatchTakeStory()
                }
                return true
            }
            if (!touching) {
                // Clears any earlier pending launch so that only one delayed dispatch is ever
                // queued.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(::dispatchTakeStory, 200L)
                return true
            }
        } else {
            if (!deragging) {
                // Moving forward again cancels a launch that a reverse swipe had scheduled.
                handler.removeCallbacksAndMessages(null)
            }
        }
        return false
    }

    fun onTap() {
        gesture = StoryReporter.Gesture.TAP
        if (isClickLocked().not()) {
            dispatchTakeStory()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            200 -> {
                if (resultCode != Activity.RESULT_OK) {
                    finishAttachPicker()
                } else {
                    StoryReporter.reportAction(
                        StoryReporter.Action.SEND_MESSAGE,
                        StoryReporter.AttachType.STORY,
                        gesture,
                        peerId
                    )
                    finishWithResult(Activity.RESULT_OK, intent)
                }
                // Runs for both outcomes, so the next interaction is reported as a swipe unless it
                // is tapped.
                gesture = StoryReporter.Gesture.SWIPE
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view!!.applyCenteredPadding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        peerId = arguments!!.getInt("peer_id", 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = container!!.inflateLayout(R.layout.picker_story_fragment, shouldAttachToParent = false)
        // Returns false so that touches still reach the container's other handling; it only
        // records the touch state.
        container.setOnTouchListener { _, event ->
            touching = event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_DOWN
            false
        }

        background = ShapeDrawable(OvalShape())
        background.paint.color = lightGrayColor

        growingCircle = content.findViewById(R.id.growing_circle)
        steadyCircle = content.findViewById(R.id.steady_circle)
        steadyCircle.background = background
        content.setClickActionSafe {
            dispatchTakeStory()
        }
        content.applyCenteredPadding()
        return content
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops a pending delayed launch so it cannot fire after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("gesture", gesture)
        outState.putFloat("lastOffset", lastOffset)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            gesture = savedInstanceState.getSerializable("gesture") as StoryReporter.Gesture
            lastOffset = savedInstanceState.getFloat("lastOffset")
        }
    }

    companion object {
        /**
         * Read once from the application context when the companion is initialized, not for each
         * fragment.
         */
        private val lightGrayColor = AppContextHolder.context.resources.getColor(R.color.light_gray)
        private val accentBlueColor = AppContextHolder.context.resources.getColor(R.color.accent_blue)

        // Centers a 64dp item vertically within the upper 66% of the view
        private fun View.applyCenteredPadding() {
            // Deferred until layout so height is known. For example, with height 1000 px and 64dp
            // = 128 px, top is 660 and the top padding is (660 − 128) / 2 = 266.
            ViewUtils.runOnLayout(this, false) {
                val top = (height * 0.66).toInt()
                val paddingTop = (top - Screen.dp(64)) / 2
                setPadding(0, paddingTop, 0, 0)
            }
        }
    }
}
