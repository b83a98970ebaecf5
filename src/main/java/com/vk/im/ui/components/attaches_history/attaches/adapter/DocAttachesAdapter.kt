/*
 * Builds the documents history list on AttachesAdapterBase from a document row delegate and a
 * loading row delegate; setDelegate hands the row delegate the tap listener.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter

import android.content.Context
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachDelegate
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.DocAttachDelegate2
import com.vk.im.ui.components.attaches_history.attaches.adapter.delegates.LoadingAttachDelegate
import com.vk.im.ui.views.adapters.AttachesAdapterBase

/**
 * The documents tab's list: document rows and the loading row
 */
class DocAttachesAdapter private constructor(private val docs: DocAttachDelegate2) : AttachesAdapterBase(docs, LoadingAttachDelegate()) {
    /**
     * The context goes only to the row delegate the adapter makes itself.
     */
    constructor(context: Context) : this(DocAttachDelegate2(context))

    fun setDelegate(delegate: DocAttachDelegate) {
        docs.listener = delegate
    }
}
