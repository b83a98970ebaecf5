/*
 * Carries a failed section load to listeners, passing the handler's presenter and the API
 * exception to each listener's onError when notified.
 */
package com.vk.music.sections

import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.model.ObservableModel
import com.vk.music.sections.SectionsView2.SectionsViewListener

class LoadErrorAction(private val handler: LoadErrorHandler, private val apiExecutionException: VKApiExecutionException) : ObservableModel.Notifier<SectionsViewListener> {
    override fun notifyObserver(listener: SectionsViewListener) {
        listener.onError(handler.presenter, apiExecutionException)
    }
}
