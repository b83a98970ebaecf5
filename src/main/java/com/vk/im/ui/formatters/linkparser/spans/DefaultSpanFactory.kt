package com.vk.im.ui.formatters.linkparser.spans

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.ui.formatters.linkparser.SpanFactory

/**
 * Web addresses, mail and phone links open as addresses; a user's mention opens the profile, a community's its
 * page; card numbers can only be copied
 */
class DefaultSpanFactory : SpanFactory {
    override fun url(url: String) = UrlSpan(url)

    override fun email(email: String) = UrlSpan("mailto:$email")

    override fun hashtag(hashtag: String) = HashtagSpan(hashtag)

    override fun cardNumber(number: String) = DomainSpan(number)

    override fun phone(number: String) = UrlSpan("tel:$number")

    override fun mention(member: Member, name: String): LinkSpan? = when (member.type) {
        MemberType.USER -> ProfileSpan(member.id)
        MemberType.GROUP -> GroupSpan("club${member.id}")
        else -> null
    }
}
