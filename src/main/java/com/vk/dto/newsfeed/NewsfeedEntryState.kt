package com.vk.dto.newsfeed

/**
 * Where an entry stands in the feed: its place, the marks the feed sets on it and its owner.
 */
interface NewsfeedEntryState : WithOwner {
    var sortIndex: Int
    var isMarked: Boolean
    var isPromo: Boolean
    var offset: Int
}
