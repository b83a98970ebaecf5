package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.view.View
import com.vk.im.engine.models.attaches.AttachDoc

/**
 * Told of a tap on a document row: the document, its position and how to find its view in a row
 */
interface DocAttachDelegate {
    fun onItemClick(doc: AttachDoc, index: Int, shareViewProvider: (View) -> View)
}
