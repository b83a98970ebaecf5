/*
 * Runnable that hands one file path on, either to the share sheet as a zip Document attachment or
 * to UploadManager as a document upload for the current user's uid. It does nothing when the user
 * is not authorized or no context is found; the current activity is preferred over the application
 * context.
 */
package com.vk.debug

import android.content.Context
import com.vk.auth.AuthConfig
import com.vk.common.CurrentActivityHolder
import com.vk.core.util.AppContextHolder
import com.vk.sharing.SharingBuilder2
import com.vk.sharing.attachment.AttachmentFactory
import com.renrero.next.api.Document
import com.renrero.next.auth.AuthManager
import com.renrero.next.upload.DocumentUploadTask
import com.renrero.next.upload.UploadManager

internal class DocumentSendTask(private val share: Boolean, private val path: String) : Runnable {
    override fun run() {
        val config: AuthConfig = AuthManager.getCurrent()
        if (!config.isAuthorized()) {
            return
        }
        var context: Context? = CurrentActivityHolder.getCurrentActivity()
        if (context == null) {
            context = AppContextHolder.context
        }
        if (context == null) return
        if (share) {
            val document = Document()
            document.url = path
            // The extension is always set to zip, whatever the path ends with.
            document.ext = "zip"
            SharingBuilder2
                    .from(context)
                    .setAttachment(AttachmentFactory.create(document, true))
                    .show()
        } else {
            val task = DocumentUploadTask(path, config.getUid(), false)
            UploadManager.start(context, task)
        }
    }
}
