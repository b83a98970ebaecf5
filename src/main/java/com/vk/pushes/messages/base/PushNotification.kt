package com.vk.pushes.messages.base

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import org.json.JSONObject

/**
 * A push that opens one screen: its params, its picture and the intent a tap sends. buttonText
 * names the notification to that screen, as BaseNotification's key does.
 */
abstract class PushNotification(protected val context: Context, private val params: Params, protected val bitmap: Bitmap?) {

    protected val buttonText: String
        get() = javaClass.simpleName + "_" + params.getParam("type")

    abstract val contentIntent: PendingIntent

    open class Params(map: Map<String, String>) : BaseNotification.Params(map) {
        companion object {
            /** The push's own values come as JSON under "context". */
            @JvmStatic
            fun parseContext(map: Map<String, String>): JSONObject = JSONObject(map["context"] ?: "{}")
        }
    }
}
