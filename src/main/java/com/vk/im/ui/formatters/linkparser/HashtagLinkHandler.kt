/*
 * Attaches SpanFactory.hashtag spans to hashtags, passing the whole match to the factory with the
 * leading '#' included.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned
import java.util.regex.Pattern

internal class HashtagLinkHandler : LinkHandler {
    companion object {
        /**
         * Matches a '#' followed by word characters, optionally followed by "@" and more word
         * characters; in "#news@club!" the match is "#news@club" and the "!" stays outside.
         */
        private val hashtagPattern = Pattern.compile("#([\\d\\w]+(?:@[\\d\\w]+)?)", Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
    }

    override fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory) {
        if (builder.isEmpty()) return
        val matcher = hashtagPattern.matcher(builder)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (LinkParserUtils.hasSpanAt(builder, start, end - 1)) {
                continue
            }
            val link = matcher.group()
            // A null span from the factory leaves the match unmarked, and the loop moves on to the
            // next match.
            val span = spanFactory.hashtag(link) ?: continue
            val spanFlags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            builder.setSpan(span, start, end, spanFlags)
        }
    }

    override fun matchesText(text: CharSequence): Boolean {
        return text.isNotEmpty() && LinkParserUtils.containsChar(text, '#') && hashtagPattern.matcher(text).find()
    }
}
