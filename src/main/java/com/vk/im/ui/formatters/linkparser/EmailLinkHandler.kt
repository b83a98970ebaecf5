/*
 * Attaches SpanFactory.email spans over each LinkPatterns.EMAIL match that
 * LinkParserUtils.hasSpanAt does not report for its range; the text itself is not changed.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned

internal class EmailLinkHandler : LinkHandler {
    companion object {
        /**
         * The !! throws when the companion is first initialised if LinkPatterns.EMAIL is null.
         */
        private val emailPattern = LinkPatterns.EMAIL!!
    }

    override fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory) {
        if (builder.isEmpty()) return
        val matcher = emailPattern.matcher(builder)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (LinkParserUtils.hasSpanAt(builder, start, end - 1)) {
                continue
            }
            val link = matcher.group()
            val span = spanFactory.email(link) ?: continue
            val spanFlags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            builder.setSpan(span, start, end, spanFlags)
        }
    }

    override fun matchesText(text: CharSequence): Boolean {
        // The '@' scan runs before the regex, so text without one never reaches the pattern.
        return text.isNotEmpty() && LinkParserUtils.containsChar(text, '@') && emailPattern.matcher(text).find()
    }
}
