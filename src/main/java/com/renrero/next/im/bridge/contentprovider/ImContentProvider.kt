/*
 * Exposes the current user id to other apps through a read-only content provider. The static
 * UriMatcher maps its single state path to URI_TYPE_STATE, and both query and getType branch on
 * that code. A matching query builds a one-row cursor from UserIdProviderFactory; any other URI
 * throws from query and gets a null type from getType. Insert, update and delete throw for every
 * URI.
 */
package com.renrero.next.im.bridge.contentprovider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class ImContentProvider : ContentProvider(), UserIdProjection {
    /**
     * Nothing is loaded here; the user id is read again on each query.
     */
    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        when (uriMatcher.match(uri)) {
            URI_TYPE_STATE -> {
                val userId = UserIdProviderFactory.create(context).userId
                // Columns come from the shared UserIdProjection, so readers using the same
                // projection find the id column; the projection, selection and sortOrder arguments
                // are ignored.
                return with(MatrixCursor(UserIdProjection.PROJECTION)) {
                    addRow(arrayOf(userId))
                    this
                }

            }
            else -> throw IllegalArgumentException("Wrong URI: $uri")
        }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException("Operation update does not support URI: $uri")

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException("Operation insert does not support URI: $uri")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = throw UnsupportedOperationException("Operation delete does not support URI: $uri")

    override fun getType(uri: Uri): String? = when (uriMatcher.match(uri)) {
        URI_TYPE_STATE -> "vnd.android.cursor.dir/vnd.com.vkontakte.android.providers.im.state"
        else -> null
    }

    companion object {
        private const val URI_TYPE_STATE = 1
        private val uriMatcher: UriMatcher

        init {
            uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
                addURI("com.vk.im.providers.im", "state", URI_TYPE_STATE)
            }
        }
    }
}
