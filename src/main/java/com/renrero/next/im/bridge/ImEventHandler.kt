/*
 * Takes every event from the messenger engine's Rx stream and dispatches it by concrete type to
 * MessageNotifier, Notifications, StickerStore or tracking. The checks form one else-if chain, so
 * an event is handled only by the first type it matches, and types not listed are ignored. Calls
 * that need state go to the controller passed in. Session reset, message counts and the badge go
 * through MessageNotifier itself.
 */
package com.renrero.next.im.bridge

import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.serialize.Serializer
import com.vk.im.engine.events.EngineEvent
import com.vk.im.engine.events.FlagAction
import com.vk.im.engine.events.ChatTypingAction
import com.vk.im.engine.events.OnUsersUpdateEvent
import com.vk.im.engine.events.OnCacheClearEvent
import com.vk.im.engine.events.EventBatch
import com.vk.im.engine.events.OnResetEvent
import com.vk.im.engine.events.NotifyAction
import com.vk.im.engine.events.ImErrorEvent
import com.vk.im.engine.events.PeerListAction
import com.vk.im.engine.events.PeerRemoveAction
import com.vk.im.engine.events.OnMsgEditEvent
import com.vk.im.engine.events.OnMsgReadEvent
import com.vk.im.engine.events.OnMsgCountEvent
import com.vk.im.engine.exceptions.CycleInvocationException
import com.vk.stickers.StickerStore
import com.renrero.next.im.notifications.Notifications
import io.reactivex.functions.Consumer

internal class ImEventHandler(private val controller: MessageNotifier) : Consumer<Any> {
    /**
     * The cast accepts null, which then matches no branch and does nothing.
     */
    override fun accept(value: Any?) {
        val event = value as EngineEvent?
        if (event is OnResetEvent) {
            MessageNotifier.resetSession()
        } else if (event is FlagAction) {
            controller.syncDialogs()
        } else if (event is OnUsersUpdateEvent) {
            controller.onUsersUpdated(event.users)
        } else if (event is PeerListAction) {
            controller.onNewMessages(event.dialogId, event.peerIds, event.flags)
        } else if (event is OnMsgCountEvent) {    //update counter
            MessageNotifier.notifyMessageCount(event.dialogId, event.count)
        } else if (event is OnMsgReadEvent) {
            // Only incoming reads are forwarded, with the id up to which messages were read.
            if (event.isIncoming) {
                Notifications.notifyEvent(event.dialogId, event.tillMsgId)
            }
        } else if (event is OnMsgEditEvent) {
            Notifications.notifyMemberChanged(event.dialogId, event.msgId)
        } else if (event is ChatTypingAction) {
            // The badge is set to the number of entries in the typing info.
            MessageNotifier.setBadgeCount(event.info.size())
        } else if (event is OnCacheClearEvent) {
            controller.clearCache()
        } else if (event is NotifyAction) {
            StickerStore.getInstance().reloadSilently()
        } else if (event is ImErrorEvent) {
            // The error is logged before the controller gets it.
            logCauseErrors(event)
            controller.onCausationReceived(event)
        } else if (event is EventBatch) {
            // Only PeerRemoveAction items of a batch are handled, each with its dialog and message
            // ids; all other items are ignored.
            event.items.mapNotNull { it as? PeerRemoveAction }.forEach {
                Notifications.notifyEach(it.dialogId, it.msgIds)
            }
        }
    }

    /**
     * Logs the causation throwable when present and sets a session key for two known error types;
     * any other throwable is only logged, and no causation means nothing happens.
     */
    private fun logCauseErrors(event: ImErrorEvent) {
        val throwable = event.causation?.throwable
        throwable?.let {
            VkTracker.logException(it)
        }
        if (throwable is CycleInvocationException) {
            VkTracker.setSessionKey("ERROR.IM.CYCLE_REFRESH")
        }
        if (throwable is Serializer.DeserializationError) {
            VkTracker.setSessionKey("ERROR.IM.SERIALIZER_ERROR")
        }
    }
}
