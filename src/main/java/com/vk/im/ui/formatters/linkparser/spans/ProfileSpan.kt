package com.vk.im.ui.formatters.linkparser.spans

/**
 * A user's mention, by the user's id
 */
class ProfileSpan(val profileId: Int) : LinkSpan()
