/*
 * Turns plain text into spanned text with links by running each enabled handler over one
 * SpannableStringBuilder, then truncating any span longer than maxLength. parse first asks every
 * handler's matchesText, so text with no candidate links is returned as the same object without
 * copying.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import com.vk.core.extensions.retainKeys
import com.vk.im.ui.formatters.linkparser.spans.DefaultSpanFactory

class LinkFormatter(types: Collection<LinkType> = LinkType.values().toList()) {
    companion object {
        /**
         * Insertion order is the order the handlers run in: mentions first and phones last, and
         * each handler checks hasSpanAt before adding a span over a match.
         */
        private val defaultHandlers = LinkedHashMap<LinkType, LinkHandler>().apply {
            put(LinkType.MENTION, MentionLinkHandler())
            put(LinkType.EMAIL, EmailLinkHandler())
            put(LinkType.URL, UrlLinkHandler())
            put(LinkType.HASHTAG, HashtagLinkHandler())
            put(LinkType.NUMBERS, CardNumberLinkHandler())
            put(LinkType.PHONE, PhoneLinkHandler())
        }
    }

    private val handlers: LinkedHashMap<LinkType, LinkHandler> = LinkedHashMap(defaultHandlers).apply { retainKeys(types) }
    private var spanFactory: SpanFactory = DefaultSpanFactory()

    private var maxLength = 40

    private fun applyLinks(builder: SpannableStringBuilder): SpannableStringBuilder {
        handlers.entries.forEach {
            it.value.applyLinks(builder, spanFactory)
        }
        // Positions are read from the builder again for each span, so offsets stay correct after
        // an earlier replace has shortened the text.
        val spans = builder.getSpans(0, builder.length - 1, Any::class.java)
        for (span in spans) {
            val spanStart = builder.getSpanStart(span)
            val spanEnd = builder.getSpanEnd(span)
            val length = spanEnd - spanStart
            if (length > maxLength) {
                // Shorten the spanned text and re-attach the span to the shortened range
                val spanFlags = builder.getSpanFlags(span)
                // With maxLength 40, a 55-character span becomes its first 40 characters plus "…",
                // and the span is set over those 41 characters.
                val visibleText = builder.subSequence(spanStart, spanEnd).subSequence(0, maxLength).toString() + "…"
                builder.replace(spanStart, spanEnd, visibleText)
                builder.removeSpan(span)
                builder.setSpan(span, spanStart, spanStart + visibleText.length, spanFlags)
            }
        }
        return builder
    }

    fun parse(text: CharSequence): CharSequence {
        val isNeedParse = text.isNotEmpty() && handlers.values.any { it.matchesText(text) }
        return when {
            isNeedParse -> applyLinks(SpannableStringBuilder(text))
            else -> text
        }
    }
}
