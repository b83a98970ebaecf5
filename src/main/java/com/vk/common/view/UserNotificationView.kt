/*
 * Shows a user notification as a tappable row with a cover image, title, subtitle and close icon.
 * Each of the three constructors repeats the same setup: background, horizontal orientation, the
 * row as its own click listener, inflation and the close action, so a change to one must be made
 * in all three. A tap on the row opens the notification's link. The close icon sends a hide
 * request and passes the notification to onHideCallback once that request succeeds.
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

class UserNotificationView : LinearLayout, View.OnClickListener {
    private var coverImage: VKImageView? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var closeView: View? = null

    constructor(context: Context) : super(context) {
        setBackgroundResource(R.color.background_blue)
        orientation = LinearLayout.HORIZONTAL
        setOnClickListener(this)

        LayoutInflater.from(getContext()).inflate(R.layout.view_user_notification, this)
        coverImage = findViewAndSetClickAction(R.id.iv_image)
        titleView = findViewAndSetClickAction(R.id.tv_title)
        subtitleView = findViewAndSetClickAction(R.id.tv_subtitle)
        // With no notification bound, tapping close does nothing. The request is built from false
        // and the notification id. Errors go to an empty consumer, so onHideCallback runs only on
        // success.
        closeView = findViewAndSetClickAction(R.id.iv_close) {
            notification?.let { current ->
                AppsHideUserNotification(false, current.id).observe().withLoadingDialogDefaults(getContext()).subscribe(Consumer {
                    onHideCallback?.invoke(current)
                }, Consumer<Throwable> { })
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.color.background_blue)
        orientation = LinearLayout.HORIZONTAL
        setOnClickListener(this)

        LayoutInflater.from(getContext()).inflate(R.layout.view_user_notification, this)
        coverImage = findViewAndSetClickAction(R.id.iv_image)
        titleView = findViewAndSetClickAction(R.id.tv_title)
        subtitleView = findViewAndSetClickAction(R.id.tv_subtitle)
        closeView = findViewAndSetClickAction(R.id.iv_close) {
            notification?.let { current ->
                AppsHideUserNotification(false, current.id).observe().withLoadingDialogDefaults(getContext()).subscribe(Consumer {
                    onHideCallback?.invoke(current)
                }, Consumer<Throwable> { })
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(R.color.background_blue)
        orientation = LinearLayout.HORIZONTAL
        setOnClickListener(this)

        LayoutInflater.from(getContext()).inflate(R.layout.view_user_notification, this)
        coverImage = findViewAndSetClickAction(R.id.iv_image)
        titleView = findViewAndSetClickAction(R.id.tv_title)
        subtitleView = findViewAndSetClickAction(R.id.tv_subtitle)
        closeView = findViewAndSetClickAction(R.id.iv_close) {
            notification?.let { current ->
                AppsHideUserNotification(false, current.id).observe().withLoadingDialogDefaults(getContext()).subscribe(Consumer {
                    onHideCallback?.invoke(current)
                }, Consumer<Throwable> { })
            }
        }
    }

    var onHideCallback: ((UserNotification) -> Unit)? = null

    /**
     * Reassigning an equal notification returns early. Null clears the image and both texts;
     * otherwise the image URL comes from getImage with Screen.dp(64).
     */
    var notification: UserNotification? = null
        set(value) {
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
            }
        }

    /**
     * Opening the link leaves the view shown and sends no hide request. Nothing happens when there
     * is no notification or it has no link.
     */
    override fun onClick(v: View) {
        notification?.link?.let {
            LinkHandler.openLink(context, it)
        }
    }
}
