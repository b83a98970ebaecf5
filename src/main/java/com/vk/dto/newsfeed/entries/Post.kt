package com.vk.dto.newsfeed.entries

import com.renrero.next.api.ButtonAction
import android.util.Patterns
import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.Activity
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.CommentPreview
import com.vk.dto.newsfeed.EasyPromote
import com.vk.dto.newsfeed.Flags
import com.vk.dto.newsfeed.NewsfeedEntryInfo
import com.vk.dto.newsfeed.NewsfeedEntryState
import com.vk.dto.newsfeed.Owner
import com.renrero.next.attachments.AttachmentUtils
import org.json.JSONObject

/**
 * A wall post, as the wall and the news feed give it (the feed names its ids source_id and
 * post_id), with the post it reposts. type is the API's post_type ("post", "reply", "topic",
 * "market" ...).
 */
data class Post(
        var postId: Int = 0,
        var ownerId: Int = 0,
        var date: Int = 0,
        override var text: String = "",
        var type: String = "post",
        override var owner: Owner? = null,
        var author: Owner = Owner(),
        val attachmentList: ArrayList<Attachment> = ArrayList(),
        val flags: Flags = Flags(),
        override var likes: Int = 0,
        override var reposts: Int = 0,
        override var commentsCount: Int = 0,
        var viewsCount: Int = 0,
        override var isLiked: Boolean = false,
        override var isReposted: Boolean = false,
        var repost: Post? = null
) : NewsEntry(), CommentCountable, NewsfeedEntryState, NewsfeedEntryInfo {

    override val newsType: Int
        get() = 0

    override var sortIndex: Int = 0
    override var isMarked: Boolean = false
    override var isPromo: Boolean = false
    override var offset: Int = 0
    /** Saved in the user's bookmarks. */
    var isFaved: Boolean = false

    /** A post its owner marked as an advertisement. */
    val isAds: Boolean
        get() = flags.hasFlag(FLAG_ADS)

    /** Shown in the feed's large text style. */
    var isLarge: Boolean = false

    /** Whether the text holds web addresses, which are shown as links. */
    fun hasLinks() = Patterns.WEB_URL.matcher(text).find()

    /** Friends' likes or the latest comments, shown with the post in the feed. */
    var activity: Activity? = null

    /** The comment this post is (type "reply"): the post it was left under, else -1. */
    var replyPostId: Int = -1

    /** What the post's button does (its "action"); empty without one. */
    var action: ButtonAction = ButtonAction(null, null, null)

    /** The owner a post was taken from (its "copyright"), named beside its author in the feed. */
    var source: Owner? = null

    /** Who signed a community's post (signer_id), shown under it. */
    var signer: Owner? = null

    /** The post's last comment, shown under it. */
    var comment: CommentPreview? = null

    /** Set for a post the feed recommends (shown with the recommended header). */
    var lastPostId: Int? = null

    /** The post's owner and id, as one key. */
    val uniqueKey: String
        get() = "${ownerId}_$postId"

    /** The state of the post's promotion, for its author. */
    var easyPromote: EasyPromote? = null

    /** The note a community's moderator left on the post. */
    var moderatorInfo: String? = null

    /** Where the feed showed this post, for its statistics. */
    val trackData = TrackData()

    class TrackData {
        var code: String? = null
            private set

        fun setTrackCode(trackCode: String?) {
            code = trackCode
        }
    }

    val postType: String
        get() = type

    val repostedPost: Post?
        get() = repost

    override val id: String?
        get() = "${ownerId}_$postId"

    override val prefixedId: String?
        get() = "wall${ownerId}_$postId"

    override val attachments: List<Attachment>
        get() = attachmentList

    override fun copyFrom(other: CommentCountable) {
        CommentCountable.Copier.copy(this, other)
    }

    override fun writeTo(s: Serializer) {
        s.writeInt(postId)
        s.writeInt(ownerId)
        s.writeInt(date)
        s.writeString(text)
        s.writeString(type)
        s.writeStreamParcelable(owner)
        s.writeStreamParcelable(author)
        s.writeStreamParcelableList(attachmentList)
        s.writeInt(flags.value)
        s.writeInt(likes)
        s.writeInt(reposts)
        s.writeInt(commentsCount)
        s.writeInt(viewsCount)
        s.writeBoolean(isLiked)
        s.writeBoolean(isReposted)
        s.writeStreamParcelable(repost)
    }

    companion object {
        /** The post is pinned on its wall. */
        const val FLAG_PINNED = 1024
        const val FLAG_ADS = 2048

        @JvmField
        val CREATOR = object : Serializer.Creator<Post> {
            override fun createFromSerializer(s: Serializer): Post {
                val post = Post(s.readInt(), s.readInt(), s.readInt(), s.readString() ?: "", s.readString() ?: "post",
                        s.readStreamParcelable(Owner::class.java.classLoader), s.readStreamParcelable(Owner::class.java.classLoader),
                        s.readArrayList<Attachment>(Attachment::class.java.classLoader), Flags(s.readInt()))
                post.likes = s.readInt()
                post.reposts = s.readInt()
                post.commentsCount = s.readInt()
                post.viewsCount = s.readInt()
                post.isLiked = s.readBoolean()
                post.isReposted = s.readBoolean()
                post.repost = s.readStreamParcelable(Post::class.java.classLoader)
                return post
            }

            override fun newArray(size: Int): Array<Post?> = arrayOfNulls(size)
        }

        /**
         * Reads a post of the wall or the feed; owners (from the answer's profiles and groups) give
         * its owner and author. type is the caller's feed type, which a plain post doesn't keep.
         */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun fromJson(json: JSONObject, owners: SparseArray<Owner>?, type: String?): Post {
            val ownerId = if (json.has("source_id")) json.optInt("source_id") else json.optInt("owner_id")
            val postId = if (json.has("post_id")) json.optInt("post_id") else json.optInt("id")
            val fromId = json.optInt("from_id", ownerId)
            val post = Post(postId, ownerId, json.optInt("date"), json.optString("text"), json.optString("post_type", "post"),
                    owners?.get(ownerId), owners?.get(fromId) ?: Owner(fromId))
            json.optJSONObject("likes")?.let {
                post.likes = it.optInt("count")
                post.isLiked = it.optInt("user_likes") == 1
            }
            json.optJSONObject("reposts")?.let {
                post.reposts = it.optInt("count")
                post.isReposted = it.optInt("user_reposted") == 1
            }
            post.commentsCount = json.optJSONObject("comments")?.optInt("count") ?: 0
            if (json.has("signer_id")) post.signer = owners?.get(json.optInt("signer_id"))
            post.replyPostId = json.optInt("reply_post_id", -1)
            json.optJSONObject("action")?.let { post.action = ButtonAction(it) }
            json.optJSONObject("copyright")?.let { post.source = Owner(it.optInt("id"), it.optString("name")) }
            post.viewsCount = json.optJSONObject("views")?.optInt("count") ?: 0
            post.flags.setFlag(FLAG_PINNED, json.optInt("is_pinned") == 1)
            post.flags.setFlag(FLAG_ADS, json.optInt("marked_as_ads") == 1)
            json.optJSONArray("attachments")?.let {
                for (i in 0 until it.length()) {
                    post.attachmentList.add(AttachmentUtils.parse(it.getJSONObject(i), owners))
                }
            }
            json.optJSONArray("copy_history")?.optJSONObject(0)?.let {
                post.repost = fromJson(it, owners, type)
            }
            return post
        }
    }
}
