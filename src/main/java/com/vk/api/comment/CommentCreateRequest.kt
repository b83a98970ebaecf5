/*
 * Builds a comment-creation API request for one of five commentable object kinds. The companion
 * object maps a type string to an API method name. The private constructor then asks the companion
 * which owner parameter name, owner value and object-id parameter that method needs, so create is
 * the only way to get an instance.
 */
package com.vk.api.comment

import com.renrero.next.api.ApiRequest

class CommentCreateRequest private constructor(factory: String, ownerId: Int, objectId: Int, message: String, replyTo: Int) : ApiRequest(factory) {

    init {
        putParam("message", message)
        putParam("reply_to_comment", replyTo)
        // Topic comments send the owner as group_id with its sign flipped, so an ownerId of -7
        // becomes group_id 7. Every other method sends ownerId unchanged as owner_id.
        putParam(CommentFactory.ownerParam(factory), CommentFactory.adjustId(factory, ownerId))

        val objectIdParam = CommentFactory.objectIdParam(factory)
        // A null parameter name means the object id is left out of the request.
        if (objectIdParam != null) {
            putParam(objectIdParam, objectId)
        }
    }

    companion object CommentFactory {
        fun create(type: String?, ownerId: Int, objectId: Int, message: String, replyTo: Int): CommentCreateRequest? {
            // Any type outside the five listed, including null, returns null instead of a request.
            val factory = when (type) {
                "photo_comment" -> "photos.createComment"
                "video_comment" -> "video.createComment"
                "topic_comment" -> "board.createComment"
                "market_comment" -> "market.createComment"
                "comment" -> "wall.createComment"
                else -> return null
            }

            return CommentCreateRequest(factory, ownerId, objectId, message, replyTo)
        }

        private fun ownerParam(factory: String): String {
            return if (factory == "board.createComment") "group_id" else "owner_id"
        }

        private fun adjustId(factory: String, ownerId: Int): Int {
            return if (factory == "board.createComment") ownerId * -1 else ownerId
        }

        private fun objectIdParam(factory: String): String? {
            return when (factory) {
                "photos.createComment" -> "photo_id"
                "video.createComment" -> "video_id"
                "board.createComment" -> "topic_id"
                "wall.createComment" -> "post_id"
                "market.createComment" -> "item_id"
                else -> null
            }
        }
    }
}
