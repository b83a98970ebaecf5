package com.vk.stories.util

import com.vk.dto.stories.model.StoriesContainer

/**
 * The story viewer's pages from the stories row's containers.
 */
object StoriesUtil {

    /** The containers with a story to see, in the row's order. */
    fun filterStories(containers: List<StoriesContainer>): ArrayList<StoriesContainer> =
            containers.filterTo(ArrayList()) { it.isValid }

    /** The containers with a story to see that the user has not seen yet. */
    fun filterStoriesWithNewContent(containers: List<StoriesContainer>): ArrayList<StoriesContainer> =
            containers.filterTo(ArrayList()) { it.isValid && it.unseenCount > 0 }

    fun findById(containers: List<StoriesContainer>, ownerId: Int): StoriesContainer? =
            containers.firstOrNull { it.owner.id == ownerId }
}
