package com.vk.newsfeed.posting

import com.vk.dto.newsfeed.SituationalSuggest
import com.vk.dto.newsfeed.entries.Post
import com.vk.navigation.NavigationBuilder
import com.renrero.next.api.models.Group

/**
 * Opens the posting screen (PostingFragment): a new post on a wall, a post or a reply to edit, a
 * community's suggested post to publish. The feed's
 * buttons name it PostingBuilder and the profile WallPostFragment.WallPostBuilder.
 */
class PostingFragmentBuilder : NavigationBuilder(PostingFragment::class.java) {

    /** The wall the new post goes to; without it, the signed-in user's own. */
    fun setOwnerId(ownerId: Int) = apply { args.putInt(OWNER_ID, ownerId) }

    fun setOwnerName(ownerName: String?) = apply { args.putString(OWNER_NAME, ownerName) }

    fun editPost(post: Post) = apply { args.putParcelable(EDIT_POST, post) }

    /** A comment shown as a post (post type "reply") is edited as one. */
    fun editReply(post: Post) = editPost(post).apply { args.putBoolean(IS_REPLY, true) }

    /** A post suggested to the community, opened to be published on its wall. */
    fun forSuggestedPost(post: Post, group: Group) = apply {
        args.putParcelable(SUGGESTED_POST, post)
        args.putParcelable(GROUP, group)
        setOwnerId(-group.id)
    }

    /** The situational suggestion the feed offered, that the user took to write this post. */
    fun setSuggest(suggest: SituationalSuggest) = apply { args.putParcelable(SUGGEST, suggest) }

    /** The screen opens at its attach picker (the wall row's attach shortcut). */
    fun withAttachPicker() = apply { args.putBoolean(ATTACH_PICKER, true) }

    companion object {
        const val OWNER_ID = "owner_id"
        const val OWNER_NAME = "owner_name"
        const val EDIT_POST = "edit_post"
        const val IS_REPLY = "is_reply"
        const val SUGGESTED_POST = "suggested_post"
        const val GROUP = "group"
        const val SUGGEST = "situational_suggest"
        const val ATTACH_PICKER = "attach_picker"

        @JvmStatic
        fun create() = PostingFragmentBuilder()
    }
}
