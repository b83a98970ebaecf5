/*
 * Decides whether an IM push may be shown by asking the state provider which user is signed in.
 * isPushAllowed first checks the push type against the two known type lists and only queries the
 * provider through isCurrentUser when that check passes. Both are marked for worker threads.
 */
package com.renrero.next.im.bridge.contentprovider

import android.content.ContentProviderClient
import android.database.Cursor
import android.net.Uri
import android.support.annotation.WorkerThread
import com.vk.core.sqlite.CursorValues
import com.vk.core.util.AppContextHolder
import com.vk.pushes.types.ImPushType

object ImStateReader {
    private val STATE_URI = Uri.parse("content://com.vk.im.providers.im/state")

    @JvmStatic
    @WorkerThread
    fun isCurrentUser(userId: Int): Boolean {
        val cr = AppContextHolder.context.contentResolver
        var isCurrentUser = false
        var cursor: Cursor? = null
        var providerClient: ContentProviderClient? = null
        try {
            // A null client leaves cursor null, which the next check turns into false.
            providerClient = cr.acquireContentProviderClient(STATE_URI)
            if (providerClient != null) {
                cursor = providerClient.query(STATE_URI, UserIdProjection.PROJECTION,
                        null, null, null)
            }
            // An empty cursor also gives false. An exception from acquiring, querying or reading
            // goes to the catch block and leaves isCurrentUser false.
            if (cursor == null || !cursor.moveToFirst()) {
                return false
            } else {
                val curUserId = CursorValues.getInt(cursor, "user_id")
                isCurrentUser = curUserId == userId
            }
        } catch (ignored: Exception) {
            // any failure is treated as "not the current user"
        } finally {
            // Runs on every path, including the early return, so the client is released and the
            // cursor closed exactly once.
            providerClient?.releaseAfterCheckingKitKatBug()
            cursor?.close()
        }
        return isCurrentUser
    }

    @WorkerThread
    fun isPushAllowed(pushType: String, userId: Int): Boolean {
        val isPushTypeAllowed = (ImPushType.imPushTypes().contains(pushType)
                || ImPushType.imExtraPushTypes().contains(pushType))
        return isPushTypeAllowed && isCurrentUser(userId)
    }
}
