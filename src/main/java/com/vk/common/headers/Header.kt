package com.vk.common.headers

/**
 * A section's header: its title and, under it, a subtitle (empty for none).
 */
data class Header(val title: String, val subtitle: String = "")
