package com.vk.pushes.messages.base

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import com.vk.core.util.AppPrefs
import com.vk.pushes.PushOpenActivity
import org.json.JSONException
import org.json.JSONObject

/**
 * A notification of the app: its id and key, and the notification built from its params (title,
 * text, picture), its content intent, actions and wearable extension. Subclasses give what differs.
 */
abstract class BaseNotification(protected val context: Context, private val params: Params? = null, protected val bitmap: Bitmap? = null) {

    private val uniqueId by lazy(LazyThreadSafetyMode.NONE) { AppPrefs.nextNotificationId() }

    open val notificationId: Int
        get() = uniqueId

    /** Names this notification to the screen its intents open. */
    val notificationKey: String
        get() = javaClass.simpleName + "_" + notificationId

    open val subtext: CharSequence?
        get() = null

    open val actions: Collection<NotificationCompat.Action>
        get() = emptyList()

    open fun getContentIntent(): PendingIntent? = null

    open fun extendWearable(extender: NotificationCompat.WearableExtender) {
    }

    /** An intent for one of the notification's actions, handled by PushOpenActivity. */
    protected fun createIntent(action: String): Intent =
            PushOpenActivity.getIntent(context, notificationKey, action, params?.getParam("type"), params?.getParam("stat"))

    protected fun createPendingIntent(intent: Intent): PendingIntent =
            PendingIntent.getActivity(context, AppPrefs.nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

    open fun buildNotification(): Notification {
        val builder = NotificationCompat.Builder(context)
                .setContentTitle(params?.notificationTitle)
                .setContentText(params?.notificationMessage)
                .setSubText(subtext)
                .setSmallIcon(context.applicationInfo.icon)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setContentIntent(getContentIntent())
        actions.forEach { builder.addAction(it) }
        val wearable = NotificationCompat.WearableExtender()
        extendWearable(wearable)
        return builder.extend(wearable).build()
    }

    abstract class BaseParams {
        /** A push's own data comes as JSON under "payload". */
        object PayloadParser {
            @JvmStatic
            @Throws(JSONException::class)
            fun parsePayload(map: Map<String, String>): JSONObject = JSONObject(map["payload"] ?: "{}")
        }
    }

    /**
     * What a push carries: the click action, title, text, display time, channel importance and colour,
     * and its other values (getParam).
     */
    open class Params(val clickAction: String?, val notificationTitle: String?, val notificationMessage: String?,
                      val notificationDisplayTime: String?, val notificationChannelImportance: String?,
                      val notificationColor: String?, private val bundle: Bundle?) : BaseParams() {

        constructor(map: Map<String, String>) : this(map["click_action"], map["title"], map["body"], map["time"],
                map["channel_importance"], map["color"], Bundle().apply { map.forEach { (k, v) -> putString(k, v) } })

        fun getParam(key: String): String? = bundle?.getString(key)
    }
}
