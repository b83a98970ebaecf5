package com.vk.dto.newsfeed

/**
 * An entry that people like, repost and comment on: its counts and the viewer's own marks.
 * likesCount, repostsCount and isUserLiked are the same values under the names other screens use.
 */
interface CommentCountable {
    var likes: Int
    var reposts: Int
    var isLiked: Boolean
    var isReposted: Boolean

    /**
     * Entries that keep no comment count show none.
     */
    var commentsCount: Int
        get() = 0
        set(value) {}

    var likesCount: Int
        get() = likes
        set(value) {
            likes = value
        }

    var repostsCount: Int
        get() = reposts
        set(value) {
            reposts = value
        }

    var isUserLiked: Boolean
        get() = isLiked
        set(value) {
            isLiked = value
        }

    /**
     * Takes the counts and marks of another copy of the same entry.
     */
    fun copyFrom(other: CommentCountable)

    object Copier {
        @JvmStatic
        fun copy(to: CommentCountable, from: CommentCountable) {
            to.likes = from.likes
            to.reposts = from.reposts
            to.isLiked = from.isLiked
            to.isReposted = from.isReposted
            to.commentsCount = from.commentsCount
        }
    }
}
