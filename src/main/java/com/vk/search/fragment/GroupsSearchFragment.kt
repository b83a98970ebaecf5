/*
 * Groups search tab. It keeps GroupsSearchParams as its params and sends them, with the query and
 * paging values, in every SearchGroupsRequest. It reacts to EventGroupsParamsUpdated from the
 * EventBus: each event copies the new values into params, refreshes the status display and, when
 * shouldReload is set, clears and reloads the list.
 */
package com.vk.search.fragment

import android.os.Bundle
import com.vk.api.search.SearchGroupsRequest
import com.vk.common.list.ListItem as RecyclerItem
import com.vk.dto.common.SearchParams
import com.vk.lists.PaginationHelper
import com.vk.reactive.EventBus
import com.vk.search.GroupsSearchParams
import com.vk.search.view.GroupsSearchParamsView
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class GroupsSearchFragment() : SearchFragmentBase<SearchParams>() {

    /**
     * Copies the given values into this instance's own params rather than keeping the passed
     * object.
     */
    constructor(params: GroupsSearchParams) : this() {
        (this.params as GroupsSearchParams).copyFrom(params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lives until onDestroy through addOnDestroy, and runs on the main thread because it
        // touches the adapter and the UI.
        addOnDestroy(EventBus.getBus().toObservable()
                .filter { it is GroupsSearchParamsView.EventGroupsParamsUpdated }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    //update local params
                    with(params as GroupsSearchParams) {
                        val event = it as GroupsSearchParamsView.EventGroupsParamsUpdated
                        copyFrom(event.params)
                        //update ui with new params
                        showStatus(getSummary(), isDefault())
                        if (event.shouldReload) {
                            // clear adapter and reload data
                            adapter.clear()
                            getPaginationHelper()?.reload()
                        }
                    }
                }, GroupsErrorLogger))
    }

    /**
     * Every cast of params to GroupsSearchParams in this class relies on this returning that type.
     */
    override fun createSearchParams(): SearchParams {
        return GroupsSearchParams()
    }

    /**
     * The built event carries shouldReload true, so handling it clears and reloads the list.
     */
    override fun createSearchAction(): Any {
        return GroupsSearchParamsView.EventGroupsParamsUpdated(params as GroupsSearchParams, true)
    }


    /**
     * params are read at each page request, so pages loaded after a params update use the new
     * values.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<RecyclerItem>> {
        return SearchGroupsRequest(getQuery(), helper.pageSize, offset, params as GroupsSearchParams).observe()
    }

    private object GroupsErrorLogger : io.reactivex.functions.Consumer<Any> {
        override fun accept(error: Any) {
            L.e(error as Throwable)
        }
    }

}
