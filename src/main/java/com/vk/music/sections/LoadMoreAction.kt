package com.vk.music.sections

import com.vk.music.model.ObservableModel

/**
 * After a page is appended, tells each listener through onDetached.
 */
class LoadMoreAction(private val handler: LoadMoreHandler) : ObservableModel.Notifier<SectionsViewListener> {
    override fun onNotify(listener: SectionsViewListener) {
        listener.onDetached(handler.presenter)
    }
}
