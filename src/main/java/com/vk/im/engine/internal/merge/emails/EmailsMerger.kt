package com.vk.im.engine.internal.merge.emails

import android.util.SparseArray
import com.vk.core.extensions.toList
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.merge.MergeTask
import com.vk.im.engine.models.emails.Email

/**
 * Stores the emails loaded from the server, each under its id
 */
class EmailsMerger(private val emails: SparseArray<Email>) : MergeTask() {

    override fun merge(env: ImEngine2): Any {
        val list = emails.toList()
        env.storage.emails.put(list)
        return list
    }
}
