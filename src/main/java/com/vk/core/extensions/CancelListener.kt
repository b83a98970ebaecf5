/*
 * Disposes the wrapped subscription when its dialog is cancelled, stopping the work behind the
 * dialog.
 */
package com.vk.core.extensions

import android.content.DialogInterface
import io.reactivex.disposables.Disposable

internal class CancelListener(private val disposable: Disposable) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        disposable.dispose()
    }
}
