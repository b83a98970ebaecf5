package com.vk.stories.holders

import android.view.View
import com.vk.dto.stories.model.StoriesContainer

/**
 * A view of one owner's stories in the stories row: the container it shows and the picture the
 * story viewer opens from and closes to.
 */
interface StoryPreview {
    val story: StoriesContainer?
    val storyImageView: View
    fun setStory(container: StoriesContainer?)
}
