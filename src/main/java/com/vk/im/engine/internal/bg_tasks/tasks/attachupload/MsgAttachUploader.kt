/*
 * Uploads the pending attachments of one outgoing message in list order, stores each finished
 * attach and emits progress, done and changed events for the message's peer. cancel() may be
 * called from another thread. It silences events sent through dispatchEvent and stops the loop
 * before the next upload starts, but it does not abort an upload already running. A failure marks
 * that attach ERROR, stores it and throws, so the attaches after it are not tried.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.attachupload

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.events.EngineEvent
import com.vk.im.engine.events.AttachUploadDoneEvent
import com.vk.im.engine.events.AttachUploadProgressEvent
import com.vk.im.engine.events.MsgAttachChangedEvent
import com.vk.im.engine.exceptions.AttachUploadException
import com.vk.im.engine.internal.UploadListener
import com.vk.im.engine.internal.storage.delegates.messages.entry.MessagesEntryStorage
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.messages.MsgFromUser

class MsgAttachUploader(private val env: ImEngine2, private val peerId: Any, private val msgId: Any) {

    /**
     * Volatile so that a cancel from another thread is seen by the upload loop.
     */
    @Volatile private var cancelled = false

    /**
     * Both are set at the start of every uploadAttaches call.
     */
    private lateinit var instantUploader: AttachTask
    private lateinit var msgStorage: MessagesEntryStorage

    /**
     * Tags each progress report with the localId of the attach being uploaded.
     */
    private inner class UploadProgressListener(private val attach: Attach) : UploadListener {
        override fun onProgress(bytesUploaded: Int, totalSize: Int) = dispatchEvent(AttachUploadProgressEvent(attach.localId,
                bytesUploaded, totalSize))
    }

    /**
     * After cancel, events are dropped here; only the interrupt path below bypasses this check.
     */
    private fun dispatchEvent(event: EngineEvent) {
        if (!cancelled) {
            env.emitEvent(peerId, event)
        }
    }

    fun cancel() {
        this.cancelled = true
    }

    @Throws(Exception::class)
    fun uploadAttaches(msg: MsgFromUser) {
        msgStorage = env.storageManager.database().msgs()
        instantUploader = UploadTaskFactory(env)
        msg.attachList.forEach {
            if (it.syncState == AttachSyncState.UPLOAD_REQUIRED) {
                // Unsupported attaches are skipped and stay UPLOAD_REQUIRED.
                if (!instantUploader.supports(it)) return@forEach
                try {
                    // This return leaves uploadAttaches entirely, so no later attach is uploaded
                    // after a cancel.
                    if (cancelled) return
                    val result = instantUploader.execute(it, UploadProgressListener(it))
                    val uploadedAttach = result.attach
                    // A result that is not done is neither stored nor marked DONE, but a changed
                    // event is still sent with it.
                    if (result.isDone) {
                        uploadedAttach.syncState = AttachSyncState.DONE
                        msgStorage.updateAttach(uploadedAttach)
                        dispatchEvent(AttachUploadDoneEvent(uploadedAttach.localId))
                    }
                    dispatchEvent(MsgAttachChangedEvent(msgId, uploadedAttach))
                } catch (ex: InterruptedException) {
                    env.emitEvent(peerId, AttachUploadDoneEvent(it.localId))
                        env.emitEvent(peerId, MsgAttachChangedEvent(msgId, it))
                    throw ex
                } catch (ex: Exception) {
                    it.syncState = AttachSyncState.ERROR
                    msgStorage.updateAttach(it)
                    dispatchEvent(AttachUploadDoneEvent(it.localId))
                    dispatchEvent(MsgAttachChangedEvent(msgId, it))
                    // The message names both classes, for example "Failed to upload attach
                    // (AttachImage): IOException".
                    throw AttachUploadException("Failed to upload attach (${it.javaClass.simpleName}): ${ex.javaClass.simpleName}", ex)
                }
            }
        }
    }
}
