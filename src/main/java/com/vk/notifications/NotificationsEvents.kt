package com.vk.notifications

/** Posted on the EventBus: the notifications list loads again from its first page. */
class NotificationsInvalidateEvent

/** Posted on the EventBus: the notifications list fetches the newest notifications over what it shows. */
class NotificationsPreloadEvent

/** Asks the notifications list for the newest notifications (posted on the main thread by NotificationsFragment2.postRunnable). */
class PostRunnable : Runnable {
    override fun run() = com.vk.reactive.EventBus.getBus().post(NotificationsPreloadEvent())
}
