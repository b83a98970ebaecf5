/*
 * Reads and writes the users table behind a CacheDelegate keyed by User::id. getFromDb and putToDb
 * are handed to the cache as its loader and writer. getById and saveUsers go through the cache,
 * and getFriends fills it. The bulk SQL updates (clear, setAllOnline, resetSyncState) clear the
 * cache first, so User objects held there with old values are not returned after the table
 * changes. putToDb also reports saved users to userChangeTracker within the same transaction.
 */
package com.vk.im.engine.internal.storage.delegates.users

import android.database.Cursor
import android.util.SparseArray
import com.vk.core.extensions.emptySparseArray
import com.vk.core.serialize.Serializer
import com.vk.core.sqlite.bindBoolean
import com.vk.core.sqlite.getBlob
import com.vk.core.sqlite.getBoolean
import com.vk.core.sqlite.getInt
import com.vk.core.sqlite.getLong
import com.vk.core.sqlite.getString
import com.vk.core.sqlite.query
import com.vk.core.sqlite.transaction
import com.vk.im.engine.internal.storage.EngineStorage
import com.vk.im.engine.internal.storage.delegates.utils.CacheDelegate
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Online
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.users.User
import com.vk.im.engine.models.users.UserSex
import com.vk.im.engine.utils.collection.IntCollection
import org.intellij.lang.annotations.Language

/**
 * Delegate for work with database table 'users'
 */
class UserStorageDelegate(private val env: EngineStorage) {

    private val cache = CacheDelegate(1000, User::class, User::id,
            { ids -> getFromDb(ids) },
            { items -> putToDb(items) }
    )

    fun getById(ids: IntCollection): SparseArray<User> {
        return cache.get(ids)
    }

    /**
     * Joins the ids with commas into the IN list, so ids 1 and 5 give "IN(1,5)". An empty
     * collection returns an empty array without a query. Ids with no row are absent from the
     * result, and each user is keyed by its stored id.
     */
    private fun getFromDb(ids: IntCollection): SparseArray<User> {
        if (ids.isEmpty()) {
            return emptySparseArray()
        }

        val sql = "SELECT * FROM users WHERE id IN(${ids.toDescription(",")})"
        val cursor = env.database.query(sql)
        val users = SparseArray<User>(cursor.count)
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val id = cursor.getInt("id")
                    val user = cursor.readUser()
                    users.put(id, user)
                    cursor.moveToNext()
                }
            }
        } finally {
            cursor.close()
        }
        return users
    }

    /**
     * Writes every user with one compiled REPLACE statement inside a transaction. The binding
     * indexes 1 to 18 must follow the column list order exactly. The change tracker is called
     * after all rows are written and still inside the transaction.
     */
    private fun putToDb(users: Collection<User>) {
        if (users.isEmpty()) {
            return
        }
        env.database.transaction { db ->
            @Language("SQLite")
            val sql = """
            REPLACE INTO users (
                id, domain, sex, avatar,
                blocked, deactivated, verified,
                online, last_seen,
                first_name_nom, last_name_nom, first_name_acc, last_name_acc,
                can_call, is_service,
                sync_time,
                friend_status,
                mobile_phone)
            VALUES(
                ?,?,?,?,
                ?,?,?,
                ?,?,
                ?,?,?,?,
                ?,?,
                ?,
                ?,
                ?)
            """
            db.compileStatement(sql).use { st ->
                for (user in users) {
                    st.bindLong(1, user.id.toLong())
                    st.bindString(2, user.domain)
                    // Enums are stored as their int value, and readUser maps them back with
                    // fromInt.
                    st.bindLong(3, user.sex.value.toLong())
                    // The avatar is marshalled to a blob. readUser unmarshalls it with ImageList's
                    // class loader and substitutes an empty ImageList when the column is null.
                    st.bindBlob(4, Serializer.marshall(user.avatar))
                    st.bindBoolean(5, user.blocked)
                    st.bindBoolean(6, user.deactivated)
                    st.bindBoolean(7, user.verified)
                    st.bindLong(8, user.online.value.toLong())
                    st.bindLong(9, user.lastSeen)
                    st.bindString(10, user.firstNameNom)
                    st.bindString(11, user.lastNameNom)
                    st.bindString(12, user.firstNameAcc)
                    st.bindString(13, user.lastNameAcc)
                    st.bindBoolean(14, user.canCall)
                    st.bindBoolean(15, user.isService)
                    st.bindLong(16, user.syncTime)
                    st.bindLong(17, user.friendStatus.toLong())
                    st.bindString(18, user.mobilePhone)
                    st.executeInsert()
                }
            }
            env.delegates.userChangeTracker.onUsersSaved(users)
        }
    }

    /**
     * The LEFT JOIN keeps friends that have no peers_search row. Rows are ordered by hint_position
     * and capped at limit. Selecting only users.* keeps the joined columns from reaching readUser,
     * which reads columns by name.
     */
    fun getFriends(limit: Int, offset: Int): List<User> {
        @Language("SQLite")
        val sql = """SELECT users.*
                     FROM users
                     LEFT JOIN
                        peers_search ON peers_search.peer_id = users.id
                        AND peers_search.peer_type = ${PeerType.USER.typeAsInt}
                     WHERE friend_status = 3
                     ORDER BY peers_search.hint_position
                     LIMIT $limit"""
        val cursor = env.database.query(sql)
        val result = ArrayList<User>(cursor.count)
        try {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val user = cursor.readUser()
                    result.add(user)
                    cursor.moveToNext()
                }
            }
        } finally {
            cursor.close()
        }
        // Hands the loaded users to the cache so later lookups by id can use them.
        cache.put(result)
        return result
    }

    /**
     * Empty input is ignored. Otherwise users go to the cache, which was built with putToDb as its
     * writer.
     */
    fun saveUsers(users: Collection<User>) {
        if (users.isEmpty()) {
            return
        }
        cache.put(users)
    }

    /**
     * Deletes every stored user
     */
    fun clear() {
        cache.clear()
        env.database.execSQL("DELETE FROM users")
    }

    /**
     * Clears the cache before changing every row, because cached users would otherwise keep their
     * old online value.
     */
    fun setAllOnline(online: Online) {
        cache.clear()
        val query = "UPDATE users SET online = ${online.value}"
        env.database.execSQL(query)
    }

    /**
     * Gives the cache a transform that copies the user with the new online state and last seen
     * time, plus a callback that writes those two fields for the user's id through
     * setOnlineStatus.
     */
    fun updateOnlineStatus(uid: Int, online: Online, lastSeen: Long) {
        cache.update(uid, {
            it.copy(online = online, lastSeen = lastSeen)
        }, {
            setOnlineStatus(it.id, it.online, it.lastSeen)
        })
    }

    /**
     * Keeps the user's online state, given as its [Online] value, and last seen time
     */
    fun save(id: Int, value: Int, data: Long) = updateOnlineStatus(id, Online.fromInt(value), data)

    /**
     * Zeroes last_seen and sync_time only for rows whose online value is Online.NONE. Other rows
     * keep their sync state.
     */
    fun resetSyncState() {
        cache.clear()
        val where = "online = ${Online.NONE.value}"
        env.database.execSQL("UPDATE users SET last_seen = 0, sync_time = 0 WHERE $where")
    }

    private fun setOnlineStatus(uid: Int, online: Online, lastSeen: Long) {
        // Values are bound as arguments, with enums stored as their int value.
        env.database.execSQL("UPDATE users SET online = ?, last_seen = ? WHERE id = ?",
                arrayOf<Any>(online.value, lastSeen, uid))
    }

    /**
     * Reads every column by name, so the cursor must contain the full set of users columns. The
     * order of the constructor arguments has to match User's parameters.
     */
    private fun Cursor.readUser(): User {
        return User(
                getInt("id"),
                getString("domain"),
                UserSex.fromInt(getInt("sex")),
                getBlob("avatar")?.let { Serializer.unmarshall(it, ImageList::class.java.classLoader)!! as ImageList } ?: ImageList(),
                getBoolean("blocked"),
                getBoolean("deactivated"),
                getBoolean("verified"),
                Online.fromInt(getInt("online")),
                getLong("last_seen"),
                getString("first_name_nom"),
                getString("last_name_nom"),
                getString("first_name_acc"),
                getString("last_name_acc"),
                getBoolean("can_call"),
                getBoolean("is_service"),
                getLong("sync_time"),
                getInt("friend_status"),
                getString("mobile_phone"))
    }

}
