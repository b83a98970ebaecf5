/*
 * The Builder collects the peer id, the mute flag with its end time in ms, and the sound flag, and
 * the private constructor copies them into fields. execute turns the end time into the form the
 * server takes and calls account.setSilenceMode. It then updates the stored dialog, if one exists.
 * The server call comes first, so a failed request throws before anything stored changes.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.api.ApiCallContext
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.utils.collection.IntCollectionUtils

/**
 * Turns a dialog's notifications off (until a time in ms, or for good with -1) or back on, on the
 * server and in the stored dialog
 */
class DialogNotificationsCmd private constructor(b: Builder) : Command<Unit>() {
    private val peerId = b.peerId
    private val muted = b.muted
    private val mutedUntil = b.mutedUntil
    private val useSound = b.useSound

    override fun execute(env: ImEngine2) {
        // 0 unmutes and -1 mutes for good; otherwise the value is the seconds left from now,
        // rounded down but at least 1. For example, 90 500 ms ahead gives 90, and a time already
        // past gives 1.
        val time = if (!muted) 0L else if (mutedUntil < 0) -1L else Math.max(1L, (mutedUntil - System.currentTimeMillis()) / 1000)
        SilenceModeRequest(peerId, time, useSound).call(env.apiManager)
        val dialogs = env.storageManager.database().dialogs()
        // When the dialog isn't stored, the command ends after the server call without storing
        // anything.
        val dialog = dialogs.getByIds(IntCollectionUtils.single(peerId)).get(peerId) ?: return
        // The stored dialog keeps the end time in ms as given (-1 for good), not the seconds sent
        // to the server.
        dialog.notificationsDisabledUntil = if (muted) mutedUntil else 0L
        dialog.notificationsIsUseSound = useSound
        dialogs.put(peerId, dialog)
    }

    private class SilenceModeRequest(private val peerId: Int, private val time: Long, private val sound: Boolean) : ApiRequest<Unit>() {
        override fun execute(context: ApiCallContext) {
            context.execute(ApiExtendedRequest.Builder()
                    .method("account.setSilenceMode")
                    .param("peer_id", peerId)
                    .param("time", time)
                    .param("sound", if (sound) "1" else "0")
                    .version("5.84")
                    .build()) { }
        }
    }

    /**
     * The defaults are peer 0, not muted, end time 0 and sound on.
     */
    class Builder {
        internal var peerId = 0
        internal var muted = false
        internal var mutedUntil = 0L
        internal var useSound = true

        fun setPeerId(peerId: Int) = apply { this.peerId = peerId }

        fun setMuted(muted: Boolean, until: Long) = apply { this.muted = muted; this.mutedUntil = until }

        fun setUseSound(useSound: Boolean) = apply { this.useSound = useSound }

        fun build() = DialogNotificationsCmd(this)
    }
}
