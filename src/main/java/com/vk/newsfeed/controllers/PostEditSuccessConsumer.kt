/*
 * Success callback for savePostEdit: shows a saved toast, writes the new text into post.text, then
 * dispatches event 101 with the post only when its ownerId equals its author's id, which a null
 * author never does.
 */
package com.vk.newsfeed.controllers

import android.content.Context
import android.widget.Toast
import com.vk.dto.newsfeed.entries.Post
import com.renrero.next.R
import io.reactivex.functions.Consumer

internal class PostEditSuccessConsumer(
    private val context: Context,
    private val post: Post,
    private val text: String
) : Consumer<Any> {
    override fun accept(result: Any) {
        Toast.makeText(context, R.string.post_edit_saved, Toast.LENGTH_SHORT)
            .show()
        post.text = text
        if (post.ownerId == post.author?.id) {
            NewsfeedCache.getEventBus().dispatch(
                101,
                post
            )
        }
    }
}
