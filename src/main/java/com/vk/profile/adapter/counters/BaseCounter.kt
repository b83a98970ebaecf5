/*
 * Lets several callers share one fetch: load pipes the subclass's fetch into an AsyncSubject,
 * which hands each subscriber, late ones included, only the last value and only once the fetch
 * completes.
 */
package com.vk.profile.adapter.counters

import com.renrero.next.api.ExtendedUserProfile
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.AsyncSubject
import io.reactivex.subjects.Subject

abstract class BaseCounter<T> {

    private val subject: Subject<T> = AsyncSubject.create<T>()
    private var loading = false

    protected abstract fun fetch(profile: ExtendedUserProfile): Observable<T>

    fun onLoadFinished(success: Boolean) {
        loading = false
    }

    fun load(profile: ExtendedUserProfile): Observable<T> {
        // The request is started once; every caller shares the cached result
        if (!loading) {
            loading = true
            // doOnNext clears the loading flag as soon as a value arrives.
            fetch(profile).doOnNext(Consumer<T> { onLoadFinished(false) }).subscribe(subject)
        }

        return subject
    }
}
