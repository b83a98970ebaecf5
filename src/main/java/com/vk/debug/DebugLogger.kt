/*
 * Turns on debug file logging and sends finished log files onward. enableFileLogging stores a
 * preference flag and initializes L with a writer that runs posted work on ExecutorHolder and
 * passes each written file path to DocumentSendTask on the UI thread. The writer reports itself
 * enabled when the current auth config has debug logging on or the stored flag is true. uploadLogs
 * sends an AccountRequest only when FeatureToggles is not yet initialized; it ignores the result
 * and logs errors as warnings.
 */
package com.vk.debug

import android.text.TextUtils
import com.vk.api.account.AccountRequest
import com.vk.core.concurrent.ExecutorHolder
import com.vk.core.files.FileUtils
import com.vk.core.network.Network
import com.vk.core.preference.Preference
import com.vk.core.util.ToastUtils
import com.vk.core.util.UiThread2
import com.vk.toggle.FeatureToggles
import com.renrero.next.auth.AuthManager
import com.renrero.next.utils.L
import io.reactivex.functions.Consumer

object DebugLogger {

    /**
     * Discards the request's result; it exists only to give subscribe a success handler.
     */
    private object SuccessConsumer : Consumer<Any> {
        override fun accept(t: Any) {
        }
    }

    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Errors are logged as warnings and not rethrown, so a failed request ends quietly.
            L.logWarning(t)
        }
    }

    @JvmStatic
    fun uploadLogs() {
        if (!FeatureToggles.isInitialized()) {
            AccountRequest().observe().subscribe(SuccessConsumer, ErrorConsumer)
        }
    }

    @JvmStatic
    fun enableFileLogging() {
        // Storing the flag makes isEnabled true even when the auth config's debug switch is off.
        Preference.getDefaultPrefs().edit().putBoolean("__dbg_log_to_file", true).apply()
        L.init("com.vkontakte.android", FileUtils.getVKDir(), Network.getInstance().userAgent.value, false, object : L.LogWriter {
            override fun post(runnable: Runnable, verbose: Boolean) {
                if (verbose) {
                    ToastUtils.show("Отладочная информация записывается в файл!")
                }
                // Every runnable runs on the executor; verbose only adds the toast.
                ExecutorHolder.execute(runnable)
            }

            override fun write(text: String, verbose: Boolean) {
                // Empty text counts as a failed write: nothing is sent, and the toast is shown
                // only when verbose.
                if (TextUtils.isEmpty(text)) {
                    if (verbose) {
                        ToastUtils.show("Ошибка записи! Проверьте свободное место и разрешения приложения!")
                    }
                    return
                }

                // The verbose flag becomes DocumentSendTask's share flag: verbose output is shared,
                // the rest is uploaded.
                UiThread2.postDelayed2(DocumentSendTask(verbose, text))
            }

            override val isEnabled: Boolean
                get() = if (AuthManager.getCurrent().isDebugLoggingEnabled()) {
                    true
                } else Preference.getDefaultPrefs()
                        .getBoolean("__dbg_log_to_file", false)
        })
    }
}
