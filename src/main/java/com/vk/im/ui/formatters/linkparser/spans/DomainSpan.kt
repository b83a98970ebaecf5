package com.vk.im.ui.formatters.linkparser.spans

/**
 * Text that is only copied, such as a card number
 */
class DomainSpan(val domain: String) : LinkSpan()
