/*
 * Holds one ProgressDialog configured from an activity and message resource, and offers show,
 * dismiss and cancel binding for the Rx loading wrapper. After a successful dismiss the dialog
 * reference is dropped, so later calls do nothing.
 */
package com.vk.core.extensions

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.renrero.next.R
import io.reactivex.disposables.Disposable

internal class ProgressDialogHolder(activity: Activity, messageRes: Int, cancelable: Boolean, canceledOnTouchOutside: Boolean) {
    /**
     * Nullable so dismiss can release it, and every method checks it before use.
     */
    private var progressDialog: ProgressDialog? = ProgressDialog(activity)

    init {
        progressDialog?.setMessage(activity.resources.getString(messageRes))
        progressDialog?.setCancelable(cancelable)
        progressDialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressDialog?.window?.setBackgroundDrawableResource(R.color.transparent)
        }
    }

    fun show() {
        try {
            // Exceptions from show are swallowed, such as a window token error raised after the
            // activity has finished.
            progressDialog?.show()
        } catch (ex: Throwable) {
            // ignore
        }
    }

    fun bindCancelListener(handler: Handler, disposable: Disposable) {
        // On the main thread the listener is set at once. From other threads, setting it is posted
        // to the main handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            progressDialog ?: return
            progressDialog?.setOnCancelListener(CancelListener(disposable))
        } else handler.post(object : Runnable {
            override fun run() {
                progressDialog?.setOnCancelListener(object : DialogInterface.OnCancelListener {
                    override fun onCancel(dialog: DialogInterface) {
                        disposable.dispose()
                    }
                })
            }
        })
    }

    fun dismiss() {
        try {
            progressDialog?.dismiss()
            // Cleared only when dismiss returns without throwing.
            progressDialog = null
        } catch (e: Throwable) {
            // ignore
        }
    }
}
