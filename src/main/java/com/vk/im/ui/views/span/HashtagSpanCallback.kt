package com.vk.im.ui.views.span

import android.text.style.ClickableSpan
import android.view.View

/**
 * Told of a click on a link in a message's text that offers what the link does (LinkSpanClickHandler's menus)
 */
interface HashtagSpanCallback {
    fun onClick(view: View, span: ClickableSpan)

    /**
     * A long press offers the same as a click
     */
    fun onLongClick(view: View, span: ClickableSpan) = onClick(view, span)
}
