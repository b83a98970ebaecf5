package com.vk.im.ui.views.span

import android.text.style.ClickableSpan
import android.view.View

/**
 * Told of a click on a link in a message's text
 */
interface MentionSpanCallback {
    fun onClick(view: View, span: ClickableSpan)
}
