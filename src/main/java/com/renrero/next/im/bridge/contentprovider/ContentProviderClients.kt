package com.renrero.next.im.bridge.contentprovider

import android.content.ContentProviderClient
import android.os.Build

/**
 * Releases the client. On KitKat release() throws when the provider process has died, so the
 * error is dropped there; on N and later the client is closed.
 */
fun ContentProviderClient.releaseAfterCheckingKitKatBug() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        close()
    } else try {
        release()
    } catch (e: IllegalStateException) {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) throw e
    }
}
