package com.vk.im.ui.formatters.linkparser.spans

/**
 * A community's mention, by its page's name
 */
class GroupSpan(val group: String) : LinkSpan()
