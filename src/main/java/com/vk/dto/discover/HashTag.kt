package com.vk.dto.discover

/**
 * A hashtag the discover feed suggests: its name, a line about it, the address it opens and its analytics code.
 */
class HashTag(val name: String?, val description: String?, val url: String, val trackCode: String?)
