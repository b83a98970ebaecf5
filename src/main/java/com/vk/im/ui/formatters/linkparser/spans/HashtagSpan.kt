/*
 * A link span carrying the hashtag text it was found for.
 */
package com.vk.im.ui.formatters.linkparser.spans

class HashtagSpan(val hashtag: String) : LinkSpan()
