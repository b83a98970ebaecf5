/*
 * Formats each dialog of a history with one shared title formatter and returns the titles keyed by
 * dialog id.
 */
package com.vk.im.ui.components.dialogs_list.formatters

import android.util.SparseArray
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.ui.formatters.DialogTitleFormatter

/**
 * The titles of a part of the dialogs list, by dialog id.
 */
object DialogTitlesFormatter {

    private val formatter = DialogTitleFormatter()

    fun format(history: DialogsHistory, members: MembersSimpleInfo): SparseArray<CharSequence> {
        val titles = SparseArray<CharSequence>(history.list.size)
        for (dialog in history.list) {
            // A repeated dialog id keeps the title formatted last.
            titles.put(dialog.id, formatter.format(dialog, members))
        }
        return titles
    }
}
