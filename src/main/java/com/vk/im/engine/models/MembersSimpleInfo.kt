package com.vk.im.engine.models

import android.util.SparseArray
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User

/**
 * The users, emails and groups some content names, by id
 */
class MembersSimpleInfo(
        val users: SparseArray<User> = SparseArray(),
        val emails: SparseArray<Email> = SparseArray(),
        val groups: SparseArray<Group> = SparseArray()
) {

    fun clear() {
        users.clear()
        emails.clear()
        groups.clear()
    }
}
