/*
 * Shows one paged list of documents for an owner and folder: a RecyclerPaginatedView displays a
 * DocumentAdapter, and a PaginationHelper bound in init drives pageLoader. Pages come from
 * DocsGetRequest at the helper's offset; each result is appended to the adapter and merged into
 * paginationList. reload reuses that list, so a page that already holds items is shown again
 * without a network request. refreshItem redraws one row after its document changed elsewhere.
 */
package com.vk.attachpicker.fragment

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.vk.api.docs.DocsGetRequest
import com.vk.attachpicker.base.ItemLongClickHandler
import com.vk.attachpicker.base.ItemProvider
import com.vk.core.common.VkPaginationList
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ItemClickHandler
import com.vk.core.util.Screen
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.spacing.EdgeSpacingDecoration
import com.renrero.next.api.Document
import io.reactivex.Observable
import io.reactivex.functions.Consumer

internal class DocumentListPage(
        private val ownerId: Int,
        private val folderId: Int,
        private var paginationList: VkPaginationList<Document>,
        itemProvider: ItemProvider<Document?>,
        tapHandler: ItemClickHandler<Document?>,
        longTapHandler: ItemLongClickHandler<Document?>,
        private val fragment: BaseFragment
) {
    private val adapter = DocumentAdapter(tapHandler, longTapHandler, itemProvider)
    private val paginatedView = RecyclerPaginatedView(fragment.context).apply {
        recyclerView.layoutManager = LinearLayoutManager(fragment.context)
        setItemDecoration(EdgeSpacingDecoration(0, Screen.dp(8)))
        setSwipeRefreshEnabled(false)
        setAdapter(this@DocumentListPage.adapter)
    }
    private val pageLoader = object : PaginationHelper.PageLoader<VkPaginationList<Document>> {
        override fun loadNext(offset: Int, helper: PaginationHelper?): Observable<VkPaginationList<Document>> {
            // Uses the helper's page size, or 30 when no helper is passed.
            return DocsGetRequest(ownerId, offset, (helper?.getPageSize() ?: 30), folderId)
                    .observe()
        }

        // An empty cached list starts loading from offset 0; otherwise the cached list is emitted
        // as it is, and onNewData adds its items to the adapter.
        override fun reload(helper: PaginationHelper?, isReload: Boolean): Observable<VkPaginationList<Document>> {
            return if (paginationList.items.isEmpty()) {
                loadNext(0, helper)
            } else Observable.just(paginationList)
        }

        override fun onNewData(observable: Observable<VkPaginationList<Document>>?, isReload: Boolean, helper: PaginationHelper?) {
            observable?.subscribe(Consumer { documents ->
                val moreData = documents.items.size + (helper?.getOffset() ?: 0) < documents.totalCount
                helper?.setTotalCount(documents.totalCount)
                adapter.addAll(documents.items)

                if (moreData) {
                    // The next offset is the number of rows now in the adapter, so it follows what
                    // was actually added.
                    helper?.setNextOffset(adapter.itemCount)
                } else {
                    helper?.setCanLoadMore(false)
                }

                // Accumulates loaded items so that reload can return them without a request.
                if (documents !== paginationList) paginationList.items += documents.items
                // Rebuilt on each page so the cached list carries the latest total and hasMore.
                paginationList = VkPaginationList(paginationList.items, documents.totalCount, documents.hasMore)
            }, Consumer { paginatedView.showError() })
        }
    }

    init {
        // Pages of 30, with the next page requested when 10 items remain before the end.
        PaginationHelper.builder(pageLoader)
                .setPreloadCount(10)
                .setPageSize(30)
                .bind(paginatedView)
    }

    fun getView(): View {
        return paginatedView
    }

    fun refreshItem(document: Document) {
        // Matches on both id and owner id; when no row matches, nothing is redrawn.
        val index = adapter.items.indexOfFirst { it.id == document.id && it.ownerId == document.ownerId }
        if (index >= 0) {
            adapter.notifyItemChanged(index)
        }
    }
}
