package com.vk.music.sections

import com.vk.music.model.ObservableModel

/**
 * After a first-page load, tells each listener through onAttached.
 */
class SectionsLoadAction(private val handler: SectionsLoadHandler) : ObservableModel.Notifier<SectionsViewListener> {
    override fun onNotify(listener: SectionsViewListener) {
        listener.onAttached(handler.presenter)
    }
}
