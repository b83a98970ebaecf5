/*
 * Loads shortcut arguments for a dialog on the IM scheduler, then pins that shortcut on the main
 * thread, keeping at most one pending load per dialog id. Loads are tracked in a SparseArray keyed
 * by dialog id. A new request for the same id disposes the earlier one, and each request removes
 * its own entry when it ends. disposeAll cancels every pending load.
 */
package com.renrero.next.fragments.messages.dialogs

import android.content.Context
import android.support.annotation.UiThread
import android.util.SparseArray
import com.vk.core.util.RxErrors
import com.vk.im.engine.ImEngine
import com.vk.im.engine.concurrent.ImExecutors
import com.renrero.next.shortcuts.DialogShortcutArgs
import com.renrero.next.shortcuts.DialogShortcuts
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class DialogLoader(
        private val context: Context,
        private val imEngine: ImEngine
) {
    private val disposables = SparseArray<Disposable>()

    @UiThread
    fun disposeAll() {
        // Walks backwards because disposing runs that request's doFinally, which removes its entry
        // from the array, and going from the end keeps the lower indices valid.
        for (i in disposables.size() - 1 downTo 0) {
            disposables.valueAt(i).dispose()
        }
    }

    @UiThread
    fun loadDialogAsync(dialogId: Int, onSuccess: () -> Unit, onError: (Throwable) -> Unit) {
        // Cancels an earlier load for this id, so only the newest request's callbacks run.
        disposables[dialogId]?.dispose()

        val d = RxErrors.fromCallable {
            fetchDialog(dialogId)
        }.subscribeOn(ImExecutors.scheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    disposables.remove(dialogId)
                }
                .subscribe({
                    storeDialog(it)
                    onSuccess()
                }, ErrorConsumer(onError))

        disposables.put(dialogId, d)
    }

    private fun fetchDialog(dialogId: Int): DialogShortcutArgs {
        return DialogShortcuts.buildShortcutArgs(imEngine, dialogId)
    }

    private fun storeDialog(args: DialogShortcutArgs) {
        DialogShortcuts.pinDialogShortcut(context, args)
    }
}
