package com.vk.im.ui.views.span

import android.text.style.ClickableSpan
import android.view.View

/**
 * Told of a long press on a link in a message's text
 */
interface HashtagSpanCallback {
    fun onLongClick(view: View, span: ClickableSpan)
}
