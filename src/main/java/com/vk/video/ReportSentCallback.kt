/*
 * Shows a short "report sent" toast each time the report request emits a result. The empty onError
 * means a failed report shows nothing.
 */
package com.vk.video

import android.content.Context

import com.renrero.next.R

class ReportSentCallback internal constructor(private val context: Context, context1: Context) : ObserverAdapter<Boolean>(context1) {

    override fun onError(error: Throwable) {}

    override fun onNext(t: Boolean) {
        android.widget.Toast.makeText(context, R.string.report_sent, android.widget.Toast.LENGTH_SHORT).show()
    }
}
