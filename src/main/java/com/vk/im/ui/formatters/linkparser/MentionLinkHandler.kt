/*
 * Rewrites mention markup such as "[id5|Ann]" or "[club7|News]" into just the name, with a
 * SpanFactory.mention span over it that carries a Member of USER or GROUP type. User mentions are
 * handled in one pass, then group mentions in a second pass.
 */
package com.vk.im.ui.formatters.linkparser

import android.text.SpannableStringBuilder
import android.text.Spanned
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import java.util.regex.Pattern

internal class MentionLinkHandler : LinkHandler {
    companion object {
        /**
         * Ids longer than 10 characters, or ones that overflow Int such as "3000000000", become
         * Int.MAX_VALUE instead of throwing.
         */
        private fun parseId(s: String): Int {
            if (s.length > 10) return Int.MAX_VALUE
            return try {
                s.toInt()
            } catch (e: NumberFormatException) {
                Int.MAX_VALUE
            }
        }

        val userPattern = Pattern.compile("\\[id(\\d{1,30})\\|(.+?)]")
        val groupPattern = Pattern.compile("\\[club(\\d{1,30})\\|(.+?)]")
    }

    override fun applyLinks(builder: SpannableStringBuilder, spanFactory: SpanFactory) {
        if (builder.isEmpty()) return
        applyMentions(builder, spanFactory, userPattern, MemberType.USER)
        applyMentions(builder, spanFactory, groupPattern, MemberType.GROUP)
    }

    private fun applyMentions(builder: SpannableStringBuilder, spanFactory: SpanFactory, pattern: Pattern, type: MemberType) {
        // offset holds the total change in builder length from earlier replacements in this pass,
        // and it is added to each matcher position.
        var offset = 0
        val matcher = pattern.matcher(builder)
        while (matcher.find()) {
            val start = matcher.start() + offset
            val end = matcher.end() + offset
            if (LinkParserUtils.hasSpanAt(builder, start, end - 1)) {
                continue
            }
            val id = matcher.group(1)!!
            val name = matcher.group(2)!!
            val linkId = parseId(id)
            val member = Member(type, linkId)
            val span = spanFactory.mention(member, name) ?: continue
            // Exclusive flags keep text typed at either edge of the name out of the span.
            val spanFlags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            builder.replace(start, end, name)
            builder.setSpan(span, start, start + name.length, spanFlags)
            // Replacing "[id5|Ann]" (9 characters) with "Ann" (3 characters) adds -6 to offset.
            offset += name.length - (end - start)
        }
    }

    override fun matchesText(text: CharSequence): Boolean {
        if (text.isEmpty()) return false
        if (!LinkParserUtils.containsSubstring(text, "[id") && !LinkParserUtils.containsSubstring(text, "[club")) return false
        return userPattern.matcher(text).find() || groupPattern.matcher(text).find()
    }
}
