/*
 * Shows a short headset notification with play and shuffle buttons. A tap opens the music section,
 * and a long press opens headset settings. Each action goes through HeadsetNotificationModel and
 * then dismisses the dialog. A swipe listener on the root view dismisses on swipe, sets the
 * header's pressed look, and pauses the auto-hide timer while a finger is down. The shown flag,
 * set in onShow and cleared in onHide, lets super.dismiss run only while the dialog is on screen.
 */
package com.vk.music.headset.notification

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.vk.core.extensions.setStartDrawableRes
import com.vk.core.util.ToastUtils
import com.vk.music.MusicDialogContent
import com.vk.music.headset.HeadsetManager
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.fragments.HeadsetSettingsFragment

class HeadsetNotification : MusicDialogContent() {

    /**
     * True only between onShow and onHide. When it is false, dismiss just cancels the timer.
     */
    private var shown = false

    /**
     * Held as one instance so that removeCallbacks cancels exactly the callback that postDelayed
     * queued.
     */
    private val autoHideTask = Runnable { dismiss() }

    override val layoutId: Int = R.layout.fr_suggest_play_music_notification
    override val styleId: Int = R.style.NotificationDialogStyle

    override val heightDp: Int = 48

    /**
     * Called from the swipe listener's touch callbacks to set the header's pressed look. On API 21
     * and later the background hotspot is moved to the touch point first, so the press effect
     * starts under the finger.
     */
    private fun setPressedState(event: MotionEvent, view: View, state: Boolean) {
        if (Build.VERSION.SDK_INT >= 21) {
            view.background.setHotspot(event.x, event.y)
        }
        view.isPressed = state
    }

    // Hides the notification automatically after a delay.
    private fun postAutoHide() {
        // The delay is 6000 ms, or six seconds. If there is no content view yet, nothing is
        // scheduled.
        getContentView()?.postDelayed(autoHideTask, 6000)
    }

    private fun removeAutoHide() {
        getContentView()?.removeCallbacks(autoHideTask)
    }

    override fun bindViews(view: View) {
        // One model per bind, shared by the play and shuffle handlers.
        val model = HeadsetNotificationModel(view.context)

        val containerView = view.findViewById<View>(R.id.music_suggest_notification_header)

        val badge = view.findViewById<TextView>(R.id.play_button)
        badge.setStartDrawableRes(R.drawable.ic_play_24, R.color.header_blue)
        badge.setOnClickListener {
            model.playAll(it.context)
            ToastUtils.show(R.string.music_headphones_audios_started)
            dismiss()
        }

        (view.findViewById<TextView>(R.id.music_shuffle_btn)).apply {
            setStartDrawableRes(R.drawable.ic_shuffle_24, R.color.header_blue)
            this.setOnClickListener {
                model.shuffleAll(it.context)
                ToastUtils.show(R.string.music_headphones_audios_started)
                dismiss()
            }
        }

        view.setOnClickListener {
            // Uses the companion function, so it needs no model instance.
            HeadsetNotificationModel.openMyMusic(it.context)
            dismiss()
        }

        view.setOnLongClickListener {
            it.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

            val context = it.context
            // Settings open only when the audio fragment is not visible, but the dialog is
            // dismissed either way. Returning true consumes the long press, so no plain click
            // follows it.
            if (!HeadsetManager.isAudioFragmentVisible()) {
                NotificationAnalytics.track("settings_open")
                NavigationBuilder(HeadsetSettingsFragment::class.java).start(context);
            }
            dismiss()
            true
        }

        // Touch down cancels the countdown, so the dialog stays while it is held. Touch up starts
        // a fresh six-second wait.
        SwipeDismissTouchListener.Companion.Builder()
                .setOnDismiss {
                    dismiss()
                    NotificationAnalytics.track("dismissed")
                }
                .setOnTouchDown {
                    setPressedState(it, containerView, true)
                    removeAutoHide()
                }
                .setOnTouchUp {
                    setPressedState(it, containerView, false)
                    postAutoHide()
                }
                .setSwipeThreshold(0.25f)
                .build(view)
    }

    override fun dismiss() {
        // The timer is cancelled even when the dialog was never shown, so a queued task cannot
        // fire later.
        removeAutoHide()
        if (shown) {
            super.dismiss()
        }
    }

    override fun onShow() {
        super.onShow()

        shown = true
        // Removing before posting keeps repeated onShow calls from stacking two callbacks, and the
        // countdown restarts from six seconds.
        removeAutoHide()
        postAutoHide()
    }

    override fun onHide() {
        // Cleared before super.onHide, so any dismiss reached from there only cancels the timer.
        shown = false

        super.onHide()
        removeAutoHide()
    }
}
