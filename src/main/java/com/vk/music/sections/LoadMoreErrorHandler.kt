/*
 * Reacts to a failed page load by storing an API failure's message as the title and notifying
 * listeners with LoadMoreErrorAction.
 */
package com.vk.music.sections

import com.vk.im.api.exceptions.VKApiExecutionException
import io.reactivex.functions.Consumer

class LoadMoreErrorHandler(internal val presenter: SectionsPresenter) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val throwable = t as Throwable
        if (throwable is VKApiExecutionException) {
            presenter.sectionTitle = throwable.message
            // Clearing the flag lets hideLoading start another request; for other errors it stays
            // set.
            presenter.loading = false
            presenter.dispatchToListeners(LoadMoreErrorAction(this, throwable))
        }
    }
}
