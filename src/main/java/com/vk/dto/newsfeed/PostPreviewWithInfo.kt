package com.vk.dto.newsfeed

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.photo.Photo
import com.renrero.next.api.models.Group

/**
 * An app's post as it would stand on the wall, with the app that asks to post it and, for a
 * community's wall, the community.
 */
class PostPreviewWithInfo(val entry: NewsEntry?, val app: App?, val group: Group?) {

    /** The asking app: its name and picture. */
    class App(val text: String?, val photo: Photo?)
}
