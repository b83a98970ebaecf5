package com.vk.voip

import io.reactivex.functions.Predicate

/** Posted on the EventBus by VoipViewModel on each change of the call. */
object CallStateChanged

/** Lets through the call's changes of all that the EventBus carries. */
object CallStateFilter : Predicate<Any> {
    override fun test(event: Any) = event === CallStateChanged
}
