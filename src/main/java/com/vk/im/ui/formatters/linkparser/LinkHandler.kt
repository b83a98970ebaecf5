package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder

/**
 * Finds one kind of link in a text and marks it with the factory's span
 */
interface LinkHandler {
    fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory)

    fun matchesText(text: CharSequence): Boolean
}
