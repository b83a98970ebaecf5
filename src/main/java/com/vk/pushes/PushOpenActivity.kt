package com.vk.pushes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.vk.common.links.LinkHandler

/**
 * Where a tapped push notification leads: "open_url" opens the notification's url; other actions
 * have nothing to open here. It shows nothing itself.
 */
class PushOpenActivity : Activity() {

    companion object {
        @JvmStatic
        fun getIntent(context: Context, key: String?, action: String, type: String?, stat: String?): Intent =
                Intent(context, PushOpenActivity::class.java)
                        .putExtra("key", key)
                        .putExtra("push_action", action)
                        .putExtra("type", type)
                        .putExtra("stat", stat)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra("url")
        if ("open_url" == intent.getStringExtra("push_action") && !url.isNullOrEmpty()) {
            LinkHandler.open(this, url)
        }
        finish()
    }
}
