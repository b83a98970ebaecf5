/*
 * Error callback for savePostEdit: reopens the edit dialog with the post and the unsaved text, so
 * the user can retry.
 */
package com.vk.newsfeed.controllers

import android.content.Context
import com.vk.dto.newsfeed.entries.Post
import io.reactivex.functions.Consumer

internal class PostEditRetryConsumer(
    private val context: Context,
    private val post: Post,
    private val text: String
) : Consumer<Any> {
    override fun accept(error: Any) {
        NewsEntryActions.showEditPostDialog(context, post, text)
    }
}
