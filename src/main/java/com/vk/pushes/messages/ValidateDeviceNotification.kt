package com.vk.pushes.messages

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import com.vk.core.util.AppPrefs
import com.vk.pushes.PushOpenActivity
import com.vk.pushes.messages.base.PushNotification
import kotlin.LazyThreadSafetyMode

internal class ValidateDeviceNotification private constructor(context: Context, private val params: ValidateParams, bitmap: Bitmap?) : PushNotification(context, params, bitmap) {
  constructor(context: Context, map: Map<String, String>, bitmap: Bitmap?) : this(context, ValidateParams(map), bitmap)

  override val contentIntent: PendingIntent by lazy(LazyThreadSafetyMode.NONE) {
    val intent = PushOpenActivity.getIntent(context, buttonText, "validate_device", params.getParam("type"), params.getParam("stat")).apply {
      action = AppPrefs.nextNotificationId().toString() // a unique action keeps each pending intent distinct
      putExtra("url", params.url)
      putExtra("device_token", params.deviceToken)
    }
    PendingIntent.getActivity(context, AppPrefs.nextNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  class ValidateParams(map: Map<String, String>) : PushNotification.Params(map) {
    val url = map["url"].orEmpty()
    val deviceToken: String = PushNotification.Params.parseContext(map).optString("device_token")
  }
}
