/*
 * Handles errors from the first sections load: only API execution failures are acted on, their
 * message becoming the section title before listeners are notified.
 */
package com.vk.music.sections

import com.vk.im.api.exceptions.VKApiExecutionException
import io.reactivex.functions.Consumer

class LoadErrorHandler(internal val presenter: SectionsPresenter) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val throwable = t as Throwable
        if (throwable is VKApiExecutionException) {
            presenter.sectionTitle = throwable.message
            presenter.dispatchToListeners(LoadErrorAction(this, throwable))
        }
    }
}
