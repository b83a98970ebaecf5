/*
 * Shows the user's favourite podcasts in a paginated linear list. onCreateView builds the list
 * view and adapter, then binds a PaginationHelper to them. The helper calls loadNext or reload to
 * get an Observable for a page request and passes it to onNewData. onNewData subscribes, replaces
 * the items on a reload or appends them otherwise, and reports the server total so the helper
 * knows when to stop. onDestroyView drops the view and adapter references and releases the helper.
 */
package com.renrero.next.fragments.fave

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.BaseFragment
import com.vk.dto.common.Attachment
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.setPaddingWithMask
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.BaseListAdapter
import com.vk.lists.OnPageListener
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.newsfeed.holders.attachments.PodcastAttachmentHolder
import com.renrero.next.api.fave.FavePodcastsRequest
import com.renrero.next.attachments.PodcastAttachment
import com.renrero.next.data.VKList
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import me.brasavel.appkit.c.ViewHelper

class FavePodcastsFragment : BaseFragment(), PaginationHelper.PageLoader<VKList<PodcastAttachment>> {

    private var recyclerView: RecyclerPaginatedView? = null
    private var adapter: PodcastAdapter? = null
    private var paginator: PaginationHelper? = null

    /**
     * Each page request uses the helper's page size with the given offset. reload always restarts
     * at offset 0, whether or not it came from pull-to-refresh.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper) =
            FavePodcastsRequest(helper.getPageSize(), offset).toObservable()

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = loadNext(0, helper)

    /**
     * A null observable does nothing. Errors go to NoOpConsumer, so a failed page leaves the list
     * as it was.
     */
    override fun onNewData(observable: Observable<VKList<PodcastAttachment>>?, isReload: Boolean, helper: PaginationHelper) {
        observable?.subscribe(Consumer<VKList<PodcastAttachment>> { items ->
            if (isReload) adapter?.setItems(items) else adapter?.addAll(items)
            helper.setTotalCount(items.getTotal())
        }, NoOpConsumer)
    }

    /**
     * Re-applies the item decoration after a configuration change such as rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recyclerView?.let { attachItemDecoration(it, null) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        recyclerView = RecyclerPaginatedView(activity).apply {
            setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
            this@FavePodcastsFragment.adapter = PodcastAdapter().also { setAdapter(it) }
            setPaddingWithMask(top = ViewHelper.dp(8.0f))
            attachItemDecoration(this, null)
        }
        // The helper is bound only after the view and adapter exist, because its callbacks fill
        // that adapter. The page listener does nothing.
        paginator = PaginationHelper.builder(this).setPageListener(NoOpListener).bind(recyclerView)
        return recyclerView!!
    }

    /**
     * Clears the view references and releases the paginator before the superclass teardown, so no
     * page callback reaches a discarded view.
     */
    override fun onDestroyView() {
        recyclerView = null
        adapter = null
        paginator?.release()
        paginator = null
        super.onDestroyView()
    }

    /**
     * Every row spans one column. onBindViewHolder casts to PodcastAttachmentHolder, which works
     * because onCreateViewHolder creates only that holder type.
     */
    private class PodcastAdapter : BaseListAdapter<PodcastAttachment, RecyclerView.ViewHolder>(), SpanSizeLookup {
        override fun getSpanSize(position: Int) = 1
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as PodcastAttachmentHolder).setAttachmentAndBind(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PodcastAttachmentHolder(parent)
    }

    private object NoOpConsumer : Consumer<Any> {
        override fun accept(t: Any?) {}
    }

    private object NoOpListener : OnPageListener {
        override fun onPage(page: Int) {}
    }
}
