/*
 * Describes a story author for a list row of view type 1. The author is either the signed-in
 * account, taken from the auth config with group id 0, or a group copied field by field.
 */
package com.vk.stories.authors

import com.vk.common.items.ViewType
import com.renrero.next.api.models.Group
import com.renrero.next.auth.AuthManager

data class AuthorItem(
        val groupId: Int,
        val imageUrl: String?,
        val authorName: String?
) : ViewType() {

    /**
     * A group id of 0 marks the account's own author, which is the entry that createDefault
     * builds.
     */
    val hasGroupId get() = (groupId != 0)

    override fun getViewType() = 1

    internal companion object Factory {
        fun createDefault(): AuthorItem {
            val authConfig = AuthManager.getAuthConfig()
            return AuthorItem(
                    groupId = 0,
                    imageUrl = authConfig.photo,
                    authorName = authConfig.name
            )
        }

        fun fromGroup(group: Group): AuthorItem {
            return AuthorItem(group.id, group.photo, group.name)
        }
    }
}
