/*
 * Finds card-like digit runs in a SpannableStringBuilder and attaches the span that
 * SpanFactory.cardNumber builds for each, leaving the text unchanged; matchesText is the cheaper
 * check callers can use before parsing.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned
import java.util.regex.Pattern

/**
 * Marks long runs of digits, dashes and spaces that start and end with a digit
 */
internal class CardNumberLinkHandler : LinkHandler {
    companion object {
        /**
         * The pattern needs a digit, then at least 16 digits, dashes or spaces, then a digit, so a
         * match is at least 18 characters long: "1234 5678 9012 3456" matches, while 16 bare
         * digits do not.
         */
        private val numberPattern = Pattern.compile("[0-9]([0-9- ]){16,}[0-9]", Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
    }

    override fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory) {
        if (builder.isEmpty()) return
        val matcher = numberPattern.matcher(builder)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (LinkParserUtils.hasSpanAt(builder, start, end - 1)) {
                continue
            }
            val number = matcher.group()
            val span = spanFactory.cardNumber(number) ?: continue
            val spanFlags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            builder.setSpan(span, start, end, spanFlags)
        }
    }

    override fun matchesText(text: CharSequence): Boolean {
        return text.isNotEmpty() && LinkParserUtils.countDigits(text) >= 16 && numberPattern.matcher(text).find()
    }
}
