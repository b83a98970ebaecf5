/*
 * Attaches SpanFactory.phone spans over matches shaped like phone numbers, handing the matched
 * text to the factory with its separators included.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned
import java.util.regex.Pattern

internal class PhoneLinkHandler : LinkHandler {
    companion object {
        /**
         * The pattern takes an optional "+", 1–3 digits, an optional separator or "(", 3–5 digits,
         * an optional separator or ")", 4–9 digits, spaces or dashes, then a digit: "+7 (912)
         * 345-67-89" matches in full.
         */
        private val phonePattern = Pattern.compile("\\+?\\d{1,3}(-|\\s|(\\s?\\())?\\d{3,5}(-|\\s|(\\)\\s?))?[\\d\\s-]{4,9}\\d", Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
    }

    override fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory) {
        val matcher = phonePattern.matcher(builder)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            if (LinkParserUtils.hasSpanAt(builder, start, end - 1)) {
                continue
            }
            val number = matcher.group()
            val span = spanFactory.phone(number) ?: continue
            val spanFlags = Spanned.SPAN_INCLUSIVE_INCLUSIVE
            builder.setSpan(span, start, end, spanFlags)
        }
    }

    override fun matchesText(text: CharSequence): Boolean {
        // The text must contain at least 10 digits anywhere before the regex runs.
        return text.isNotEmpty() && LinkParserUtils.countDigits(text) >= 10 && phonePattern.matcher(text).find()
    }
}
