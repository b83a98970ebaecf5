/*
 * Attaches SpanFactory.url spans over LinkPatterns.URL matches that LinkParserUtils.hasSpanAt does
 * not report, leaving the text unchanged; the pattern is read once into the companion, and !!
 * throws at that point if it is null.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned

internal class UrlLinkHandler : LinkHandler {
    companion object {
        private val urlPattern = LinkPatterns.URL!!
    }

    override fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory) {
        if (builder.isEmpty()) return
        val matcher = urlPattern.matcher(builder)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (LinkParserUtils.hasSpanAt(builder, start, end - 1) || builder.isEmpty()) {
                continue
            }
            val url = matcher.group()
            val span = spanFactory.url(url) ?: continue
            val spanFlags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            builder.setSpan(span, start, end, spanFlags)
        }
    }

    override fun matchesText(text: CharSequence): Boolean {
        // A '.' must be present before the regex runs, so text without a dot is never a URL
        // candidate here.
        return text.isNotEmpty() && LinkParserUtils.containsChar(text, '.') && urlPattern.matcher(text).find()
    }
}
