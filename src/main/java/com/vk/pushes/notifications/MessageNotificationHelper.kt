package com.vk.pushes.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.util.SparseIntArray
import com.renrero.next.R
import com.vk.pushes.messages.group.GroupSummaryNotification

/**
 * The message notifications: one per dialog, under the dialog's id, showing its latest unread
 * message until that message is read or removed.
 */
object MessageNotificationHelper {
    private const val TAG = "message"
    private const val SUMMARY_ID = 3
    private val shownMsgIds = SparseIntArray()

    @JvmStatic
    @Synchronized
    fun showNotification(context: Context, dialogId: Int, msgId: Int, senderName: String?, body: String?) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = NotificationCompat.Builder(context)
                .setContentTitle(senderName)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_message_24)
                .setGroup("message_group")
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, dialogId, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build()
        NotificationManagerCompat.from(context).notify(TAG, dialogId, notification)
        shownMsgIds.put(dialogId, msgId)
        updateSummary(context)
    }

    /** From Android 7, two or more dialogs' notifications are grouped under a summary that counts them. */
    private fun updateSummary(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return
        val shown = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.count { it.tag == TAG }
        if (shown > 1) {
            val summary = GroupSummaryNotification(context, shown)
            NotificationManagerCompat.from(context).notify(summary.notificationId, summary.buildNotification())
        } else {
            NotificationManagerCompat.from(context).cancel(SUMMARY_ID)
        }
    }

    /**
     * With cancel set, the dialog's notification goes once the message it shows is at or below
     * msgId.
     */
    @Synchronized
    fun updateNotification(context: Context, dialogId: Int, msgId: Int, cancel: Boolean) {
        val shown = shownMsgIds.get(dialogId)
        if (cancel && shown != 0 && shown <= msgId) {
            NotificationManagerCompat.from(context).cancel(TAG, dialogId)
            shownMsgIds.delete(dialogId)
            updateSummary(context)
        }
    }
}
