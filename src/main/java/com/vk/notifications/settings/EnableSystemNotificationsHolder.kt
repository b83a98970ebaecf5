/*
 * Inflates a list row whose tune button opens the system notification settings through
 * NotificationChannelHelper.
 */
package com.vk.notifications.settings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.findViewAndSetClickAction
import com.vk.pushes.notifications.NotificationChannelHelper
import com.renrero.next.R

class EnableSystemNotificationsHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_enable_system_notifications, parent, false)) {

    init {
        // The click action is bound once at construction, so rebinding needs no setup.
        itemView.findViewAndSetClickAction<View>(R.id.tune_button) {
            NotificationChannelHelper.openSystemSettings(itemView.context)
        }
    }
}
