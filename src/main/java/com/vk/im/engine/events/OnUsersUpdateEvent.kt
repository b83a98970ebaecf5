package com.vk.im.engine.events

import android.util.SparseArray
import com.vk.im.engine.models.users.User

/**
 * Users changed: their current state, by id
 */
class OnUsersUpdateEvent(changerTag: Any?, val users: SparseArray<User>) : EngineEvent(changerTag)
