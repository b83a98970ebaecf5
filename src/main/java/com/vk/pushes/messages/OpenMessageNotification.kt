package com.vk.pushes.messages

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import com.vk.core.util.AppPrefs
import com.vk.pushes.PushOpenActivity
import com.vk.pushes.messages.base.PushNotification
import kotlin.LazyThreadSafetyMode

internal class OpenMessageNotification private constructor(context: Context, private val params: OpenParams, bitmap: Bitmap?) : PushNotification(context, params, bitmap) {
  constructor(context: Context, map: Map<String, String>, bitmap: Bitmap?) : this(context, OpenParams(map), bitmap)

  override val contentIntent: PendingIntent by lazy(LazyThreadSafetyMode.NONE) {
    val intent = PushOpenActivity.getIntent(context, buttonText, "open_notification", params.getParam("type"), params.getParam("stat")).apply {
      action = AppPrefs.nextNotificationId().toString() // a unique action keeps each pending intent distinct
      putExtra("title", params.title)
      putExtra("text", params.message)
      putExtra("button", params.button)
      putExtra("url", params.url)
    }
    PendingIntent.getActivity(context, AppPrefs.nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  class OpenParams(map: Map<String, String>) : PushNotification.Params(map) {
    val title: String
    val message: String
    val button: String
    val url: String

    init {
      val context = PushNotification.Params.parseContext(map)
      title = context.optString("title")
      message = context.optString("message")
      button = context.optString("button")
      url = context.optString("url")
    }
  }
}
