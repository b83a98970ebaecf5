package com.vk.notifications

import android.content.Context
import android.view.View
import com.renrero.next.api.ApiCallback
import com.renrero.next.fragments.money.TransferActions
import com.vk.common.links.LinkHandler
import com.vk.core.util.ContextUtils
import com.vk.dto.money.MoneyTransfer
import com.vk.dto.notifications.NotificationAction
import com.vk.dto.notifications.NotificationEntity
import com.vk.dto.notifications.NotificationItem
import com.vk.profile.ui.ProfileActivities
import com.vk.reactive.EventBus

/**
 * Does what a notification, one of its buttons or one of its pictures asks for: opens an address
 * or a page, hides the notification from the list, accepts or declines a money transfer (the
 * notification then shows the outcome in place of its buttons).
 */
object NotificationActionHandler {

    fun handleItemAction(context: Context, item: NotificationItem?, action: NotificationAction?, container: TrackActionsModel, view: View?) {
        action ?: return
        val activity = ContextUtils.findActivity(context)
        when (action.type) {
            "hide" -> item?.let { container.removeNotification(it) }
            "money_transfer_accept" -> if (activity != null) action.payload?.let {
                TransferActions.acceptTransfer(MoneyTransfer(it), activity, object : ApiCallback<MoneyTransfer>() {
                    override fun success(result: MoneyTransfer) {
                        EventBus.getBus().post(NotificationsPresenter.PaymentNotificationEvent(result.id, 0))
                    }
                })
            }
            "money_transfer_decline" -> if (activity != null) action.payload?.let {
                TransferActions.cancelTransfer(MoneyTransfer(it), activity, null)
            }
            else -> action.url?.let { LinkHandler.open(context, it) }
        }
    }

    /** Opens the page of the user or community a picture shows. */
    fun openEntity(context: Context, entity: NotificationEntity?) {
        val id = entity?.profile?.uid ?: entity?.group?.id?.let { -it } ?: return
        ProfileActivities.ProfileBuilder(id).start(context)
    }
}
