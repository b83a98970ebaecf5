/*
 * Keeps the story groups list in memory for ten minutes and lets callers share a single network
 * request. getGroups returns the cached list while it is fresh; otherwise it joins the pending
 * request or starts a new one. prefetch only starts a load when there is neither a fresh list nor
 * a pending request.
 */
package com.vk.stories.authors

import android.annotation.SuppressLint
import com.vk.api.account.StoryGroupsGetRequest
import com.renrero.next.api.models.Group
import com.renrero.next.utils.L
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

@SuppressLint("CheckResult")
object GroupsCache {

    private var cachedGroups: List<Group>? = null
    private var cachedAt: Long = 0
    private var pendingRequest: Observable<List<Group>>? = null

    private fun isCacheValid(): Boolean {
        // A list stored at time t stays valid until t + 600000 ms, because 10 minutes is 600000
        // ms.
        return ((cachedGroups != null) && ((System.currentTimeMillis() - cachedAt) < TimeUnit.MINUTES.toMillis(10)))
    }

    fun prefetch() {
        if (!isCacheValid() && pendingRequest == null) {
            loadGroups()
        }
    }

    fun clearCache() {
        cachedGroups = null
        cachedAt = 0
    }

    private fun loadGroups(): Observable<List<Group>> {
        @Suppress("UNCHECKED_CAST")
        pendingRequest = (StoryGroupsGetRequest().observe() as Observable<List<Group>>)
                .map { groups -> groups.filter { group -> (group.id != 0) } }
                .replay(1)
                .autoConnect(1)
        pendingRequest!!
                .subscribe({ groups ->
                    cachedGroups = groups
                    cachedAt = System.currentTimeMillis()
                    pendingRequest = null
                }, {
                    L.d(it)
                    pendingRequest = null
                })
        return pendingRequest!!
    }

    fun getGroups(): Observable<List<Group>> {
        if (isCacheValid()) {
            return Observable.just(cachedGroups)
        }

        // An expired list is dropped before the code joins or starts a request.
        clearCache()

        val requestLocal = pendingRequest
        if (requestLocal != null) {
            return requestLocal
        }

        return loadGroups()
    }
}
