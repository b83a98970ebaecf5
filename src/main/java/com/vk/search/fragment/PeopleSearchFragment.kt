/*
 * Runs people search over shared PeopleSearchParams. Pages are loaded with SearchPeopleRequest,
 * using the current query, the helper's page size and the given offset. In onCreate, the fragment
 * subscribes to the event bus for EventPeopleParamsUpdated. Each such event copies its params in,
 * refreshes the bottom status, and may reload the list. Its own close action posts the same event
 * type through createSearchAction, so a reset goes through the same path. The subscription is
 * disposed through addOnDestroy.
 */
package com.vk.search.fragment

import android.os.Bundle
import com.vk.api.search.SearchPeopleRequest
import com.vk.lists.PaginationHelper
import com.vk.reactive.EventBus
import com.vk.search.PeopleSearchParams
import com.vk.search.view.PeopleSearchParamsView.EventPeopleParamsUpdated
import com.renrero.next.utils.L
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class PeopleSearchFragment : SearchFragmentBase<PeopleSearchParams> {
	constructor() : super()
	/**
	 * params is a val created by the base class, so the given values are copied into it rather
	 * than replacing it.
	 */
	constructor(searchParams: PeopleSearchParams) : super() {
		params.copyFrom(searchParams)
	}

	override fun loadNext(offset: Int, paginationHelper: PaginationHelper) =
			SearchPeopleRequest(getQuery(), paginationHelper.pageSize, offset, params).observe()

	/**
	 * shouldReload = true makes a bus listener clear and reload the list after a reset.
	 */
	override fun createSearchAction(): Any = EventPeopleParamsUpdated(params, shouldReload = true)

	override fun createSearchParams() = PeopleSearchParams()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The filter runs on the posting thread and drops other events early. Only matching events
		// are handed to the main thread for UI work.
		val subscription = EventBus.getBus().toObservable()
				.filter(PeopleSearchEventFilter)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({
					// This cast cannot fail, because PeopleSearchEventFilter passes only this
					// type.
					val event = it as EventPeopleParamsUpdated
					params.copyFrom(event.params)
					showStatus(params.buildTitle(), params.isDefault())
					// When shouldReload is false, only the status changes and the loaded items
					// stay. When it is true, the old items are cleared before the reload.
					if (event.shouldReload) {
						adapter.clear()
						getPaginationHelper()?.reload()
					}
				}, PeopleSearchErrorLogger)
		addOnDestroy(subscription)
	}

	// Lets through only people search parameter updates
	private object PeopleSearchEventFilter : Predicate<Any> {
		override fun test(event: Any): Boolean = event is EventPeopleParamsUpdated
	}

	/**
	 * Errors are only logged. Under RxJava, an error also ends this subscription, so later
	 * parameter updates are no longer received.
	 */
	private object PeopleSearchErrorLogger : Consumer<Throwable> {
		override fun accept(t: Throwable) {
			L.e(t)
		}
	}
}
