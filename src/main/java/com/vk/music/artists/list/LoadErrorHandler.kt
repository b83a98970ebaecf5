/*
 * Handles a failed page request. It always clears the model's loading flag, and only a
 * VKApiExecutionException is passed to listeners as onError; other throwables end without notice.
 */
package com.vk.music.artists.list

import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.model.ObservableModel
import io.reactivex.functions.Consumer

internal class LoadErrorHandler(val model: ArtistListModel) : Consumer<Any?> {
    override fun accept(err: Any?) {
        err as Throwable
        model.setLoading(false)
        (err as? VKApiExecutionException)?.let { err ->
            model.notifyModelListeners(object : ObservableModel.Notifier<ArtistModel.Listener> {
                override fun notifyObserver(l: ArtistModel.Listener) {
                    l.onError(model, err)
                }
            })
        }
    }
}
