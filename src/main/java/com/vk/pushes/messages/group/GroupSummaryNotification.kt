package com.vk.pushes.messages.group

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import com.vk.core.util.AppPrefs
import com.vk.pushes.messages.base.BaseNotification
import com.renrero.next.R
import com.renrero.next.fragments.messages.dialogs.DialogsFragment

@RequiresApi(Build.VERSION_CODES.N)
class GroupSummaryNotification(context: Context, private val count: Int) : BaseNotification(context) {
  override val subtext: Nothing? = null
  override val notificationId: Int = 3
  override fun buildNotification(): Notification {
    return NotificationCompat.Builder(context)
            .setContentTitle(context.getString(R.string.messages))
            .setContentText(context.resources.getQuantityString(R.plurals.notification_dialogs_unread, count, count))
            .setSmallIcon(R.drawable.ic_message_24)
            .setColor(ContextCompat.getColor(context, R.color.header_blue))
            .setGroup("message_group")
            .setGroupSummary(true)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, AppPrefs.nextNotificationId(), DialogsFragment.Builder().createIntent(context), PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
  }
}
