package com.vk.newsfeed.posting

import com.vk.api.groups.GroupsGet
import com.renrero.next.api.models.Group
import com.renrero.next.data.VKList
import io.reactivex.Observable

/**
 * The posting screen's server calls: the communities the user may post in the name of. One
 * instance is shared by the screen's parts while the screen lives.
 */
class PostingInteractor {

    /** A page of the communities the user runs or edits. */
    fun loadGroups(offset: Int, count: Int): Observable<VKList<Group>> =
            GroupsGet(offset, count, "admin,editor").observe().map { page ->
                VKList<Group>().apply {
                    addAll(page.items)
                    setHasMore(page.hasMore)
                }
            }

    /** Whether the user runs or edits any community. */
    fun checkGroups(): Observable<Boolean> = loadGroups(0, 1).map { it.isNotEmpty() }

    companion object {
        var instance: PostingInteractor? = null
    }
}
