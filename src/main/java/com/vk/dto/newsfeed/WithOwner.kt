package com.vk.dto.newsfeed

/**
 * A feed entry with an owner (the user or community whose it is), which the feed can be told to
 * hide or follow.
 */
interface WithOwner {
    val owner: Owner?
}
