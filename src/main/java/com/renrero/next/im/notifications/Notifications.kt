/*
 * Sends dialog, event and member notifications to three notifier objects held in mutable fields.
 * All public methods are synchronized on this object, so no call runs during reset. Reset disables
 * each current notifier and replaces it with a new one, so later calls reach only the new
 * instances. Event ids and dialog ids from notifyEach share one queue. notifyEachFiltered sends a
 * dialog to the dialog notifier only when filterQueue contains it.
 */
package com.renrero.next.im.notifications

import com.vk.core.util.AppContextHolder
import com.vk.im.engine.utils.collection.IntCollection
import com.renrero.next.im.ImEngineHolder

object Notifications {
    /**
     * These are vars so that reset can swap in fresh instances.
     */
    private var dialogNotifier = DialogNotifier()
    private var eventNotifier = NotificationQueue()
    private var memberNotifier = NotificationPoster()

    @Synchronized
    fun reset() {
        dialogNotifier.disable()
        dialogNotifier = DialogNotifier()
        eventNotifier.disable()
        eventNotifier = NotificationQueue()
        memberNotifier.disable()
        memberNotifier = NotificationPoster()
    }


    @Synchronized
    private fun notifyDialog(userId: Int, dialogId: Int) {
        dialogNotifier.postDialog(
                AppContextHolder.context, ImEngineHolder.getEngine(), userId,
                dialogId)
    }

    @Synchronized
    fun notifyDialogUpdated(userId: Int, dialogId: Int) {
        dialogNotifier.postDialogUpdated(
                AppContextHolder.context, ImEngineHolder.getEngine(), userId,
                dialogId)
    }

    @Synchronized
    fun notifyEach(userId: Int, dialogs: IntCollection) {
        dialogs.forEach(object : IntCollection.IdListener {
            override fun onItem(dialogId: Int) {
                // Dialog ids go into the same queue and slot that notifyEvent uses for event ids.
                eventNotifier.postNotification(AppContextHolder.context, userId, dialogId)
            }
        })
    }

    @Synchronized
    fun notifyEachFiltered(userId: Int, dialogs: IntCollection, filterQueue: IntCollection) {
        dialogs.forEach(object : IntCollection.IdListener {
            override fun onItem(dialogId: Int) {
                // Example: dialogs {1,2,3} with filterQueue {2} posts only dialog 2; an empty
                // filter posts nothing.
                if (filterQueue.contains(dialogId)) {
                    notifyDialog(userId, dialogId)
                }
            }
        })
    }

    @Synchronized
    fun notifyMemberChanged(userId: Int, chatId: Int) {
        memberNotifier.enqueuePost(
                AppContextHolder.context, ImEngineHolder.getEngine(), userId,
                chatId)
    }

    @Synchronized
    fun notifyEvent(userId: Int, eventId: Int) {
        eventNotifier.postNotification(AppContextHolder.context, userId, eventId)
    }
}
