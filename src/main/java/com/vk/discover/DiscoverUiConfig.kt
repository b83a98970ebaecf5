package com.vk.discover

/**
 * How the discover grid's post cards look in one UI version of the grid: whether a card takes the
 * grid's whole width, shows the friends' activity row, the comments and the likes, and the card's
 * layout.
 */
data class DiscoverUiConfig(
        val version: Version,
        val isFullWidth: Boolean,
        val isActivitiesEnabled: Boolean,
        val isCommentsEnabled: Boolean,
        val isLikesEnabled: Boolean,
        val layoutRes: Int) {

    /** Whether the media cards show their like button. */
    val showLikes: Boolean
        get() = isLikesEnabled

    enum class Version { V0, V1, V2 }
}
