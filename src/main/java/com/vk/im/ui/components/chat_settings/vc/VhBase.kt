package com.vk.im.ui.components.chat_settings.vc

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A row of the chat settings list
 */
abstract class VhBase(view: View) : RecyclerView.ViewHolder(view)
