/*
 * Shows a user notification as a horizontal row with a cover image, title, subtitle, close icon
 * and action button, all inflated in init. Assigning notification binds its fields into the child
 * views. The close icon sends a hide request for the current notification. The action button first
 * opens the notification's link and then sends the same request. onHideCallback receives the
 * notification only after that request succeeds.
 */
package com.vk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.common.links.LinkHandler
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.util.Screen
import com.vk.extensions.findViewAndSetClickAction
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.api.apps.AppsHideUserNotification
import com.renrero.next.data.UserNotification
import io.reactivex.functions.Consumer

class ActionUserNotificationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var coverImage: VKImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var closeView: View? = null
    private var actionButton: TextView? = null

    init {
        setBackgroundResource(R.color.background_blue)
        orientation = LinearLayout.HORIZONTAL

        LayoutInflater.from(context).inflate(R.layout.view_user_action_notification, this)
        coverImage = findViewAndSetClickAction(R.id.iv_image)
        titleView = findViewAndSetClickAction(R.id.tv_title)
        subtitleView = findViewAndSetClickAction(R.id.tv_subtitle)
        closeView = findViewAndSetClickAction(R.id.iv_close) {
            dismiss()
        }
        // Does nothing when there is no notification or it has no link. The hide runs 150 ms after
        // openLink, and dismiss reads notification at that moment, so a notification assigned in
        // between is the one that gets hidden.
        actionButton = findViewAndSetClickAction(R.id.notification_action_btn) {
            notification?.let {
                it.link?.let { link ->
                    LinkHandler.openLink(getContext(), link)
                    postDelayed({
                        dismiss()
                    }, 150)
                }
            }
        }
    }

    var onHideCallback: ((UserNotification) -> Unit)? = null

    var notification: UserNotification? = null
        set(value) {
            // An equal value returns early, so reassigning the same notification does not reload
            // the image or texts.
            if (value == field) return
            field = value

            if (value == null) {
                coverImage?.clear()
                titleView?.text = ""
                subtitleView?.text = ""
            } else {
                coverImage?.load(value.getImage(Screen.dp(64))?.url)
                titleView?.text = value.title
                subtitleView?.text = value.subtitle
                actionButton?.text = value.buttonText
            }
        }

    /**
     * The request is built from false and the notification id. Errors go to an empty consumer, so
     * onHideCallback fires only on success.
     */
    private fun dismiss() {
        notification?.let { current ->
            AppsHideUserNotification(false, current.id).observe().withLoadingDialogDefaults(context).subscribe(Consumer {
                onHideCallback?.invoke(current) }, Consumer<Throwable> { })
        }
    }
}
