/*
 * Connects RxJava sources to a UiQueueTask: success goes to postResult and failure to postError,
 * and the returned Disposable lets the caller end the subscription.
 */
package com.vk.im.ui.utils.ui_queue_task

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

/**
 * A Completable carries no value, so the task is cast to accept Any? and receives null as its
 * result.
 */
fun subscribeCompletable(completable: Completable, task: UiQueueTask<*>): Disposable {
    return completable.subscribe(
            {
                (task as UiQueueTask<Any?>).postResult(null)
            },
            {
                task.postError(it)
            }
    )
}

fun <R> subscribeSingle(single: Single<R>, task: UiQueueTask<*>): Disposable {
    return single.subscribe(
            { (task as UiQueueTask<R>).postResult(it) },
            { task.postError(it) }
    )
}
