/*
 * An abstract fragment that shows a paged grid of user profiles, led by a full-width header, where
 * each profile can be opened or removed. Subclasses supply the page request, the unsubscribe call,
 * the header and description texts, and a callback after a removal. Each page goes from
 * requestPage through ProfileListMapper, which puts a HeaderItem first, then through loadNext,
 * which drops that header on later pages, and on to onNewData, which replaces or appends the
 * adapter contents. View references are set in onCreateView and cleared in onDestroyView, which
 * also releases the pagination helper.
 */
package com.vk.notifications

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.data.RecyclerItem
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment
import com.vk.core.fragments.BaseFragment2 as FragmentImpl
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.extensions.applyTabletPadding
import com.vk.extensions.bindScrollToTop
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewNoClick
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.BaseListAdapter
import com.vk.lists.DefaultEmptyView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.data.VKList
import com.vk.navigation.NavigatorKeys
import com.renrero.next.ui.holder.UserHolder
import com.vk.navigation.NavigationBuilder
import com.vk.profile.ui.ProfileActivities

abstract class PostNotificationsFragment
    : BaseFragment(), PaginationHelper.PageLoader<VKList<RecyclerItem>> {

    companion object {
        /**
         * Returns 160dp on tablets and 270dp otherwise, converted to pixels; it dereferences
         * activity with !!, so it needs an attached activity.
         */
        private fun PostNotificationsFragment.getMinColumnWidth(): Int {
            return resources.dpToPx(if (Screen.isTablet(activity!!)) 160f else 270f)
        }
    }

    private var adapter: NotificationsAdapter? = null
    private var paginatedView: RecyclerPaginatedView? = null
    private var paginator: PaginationHelper? = null
    private var toolbar: Toolbar? = null

    // Each read builds a new lookup. It divides the usable width by the minimum column width,
    // never going below 1: a 1080px list at density 3 with a 270dp (810px) minimum gives 1 column.
    private val spanLookup: AbstractPaginatedView.SpanCountLookup
        get() = object : AbstractPaginatedView.SpanCountLookup {
            override fun getSpanCount(viewWidthPx: Int): Int {
                // Starts from the configured screen width and uses the list's inner width, without
                // padding, only when that is positive.
                var width = resources.dpToPx(resources.configuration.screenWidthDp.toFloat())
                paginatedView?.apply {
                    val recyclerWidth = viewWidthPx - recyclerView.paddingLeft - recyclerView.paddingRight
                    if (recyclerWidth > 0) {
                        width = recyclerWidth
                    }

                }
                return maxOf(1, width / getMinColumnWidth())
            }
        }

    // Returns early while the list view doesn't exist, so it must be called after paginatedView is
    // assigned.
    private fun setupSpanLookup(lookup: AbstractPaginatedView.SpanCountLookup) {
        val view = paginatedView ?: return
        view.setSpanCountLookup(lookup)
        view.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The header row takes the whole width of the grid.
                val recycler = view.recyclerView
                // Type 1 is HeaderItem, so its span equals the column count computed from the
                // recycler's current width; profile items take one span each.
                return if (recycler.adapter?.getItemViewType(position) == 1) lookup.getSpanCount(recycler.width) else 1
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        paginatedView?.applyTabletPadding()
        // Runs after the padding update, so the column count is worked out from the new padding.
        setupSpanLookup(spanLookup)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)

        val t = view.findViewNoClick<Toolbar>(R.id.toolbar)
        if (t != null) {
            val toolbarTitle = arguments?.getString(NavigatorKeys.TITLE)
            // A missing or empty title falls back to the default string. Any other value is set
            // as is.
            if (toolbarTitle.isNullOrEmpty()) {
                t.setTitle(R.string.not_new_posts)
            } else {
                t.title = toolbarTitle
            }
            t.setupBackButton(this@PostNotificationsFragment, { activity?.onBackPressed() })
        }
        toolbar = t

        // Throws if the fragment is not attached, because of the !! on activity.
        adapter = NotificationsAdapter(activity!!, this@PostNotificationsFragment)

        // A layout without this view leaves paginatedView null; the span setup and the
        // scroll-to-top binding then do nothing.
        val rpv = view.findViewNoClick<RecyclerPaginatedView>(R.id.rpb_list)
        if (rpv != null) {
            rpv.configureLayout(AbstractPaginatedView.LayoutType.GRID).build()
            rpv.setAdapter(adapter)

            (rpv.emptyView as DefaultEmptyView).setText(descriptionRes)
            rpv.applyTabletPadding()

        }
        paginatedView = rpv
        // Comes after paginatedView is set, so the span lookup is actually installed.
        setupSpanLookup(spanLookup)

        t?.bindScrollToTop(paginatedView?.recyclerView)
        // Binds this fragment as the page loader for the list, after the adapter is in place to
        // receive results.
        paginator = PaginationHelper.create(this).buildAndBind(paginatedView)
        return view
    }

    abstract val headerRes: Int

    abstract val descriptionRes: Int

    abstract fun unsubscribe(profileId: Int): io.reactivex.Observable<Boolean>

    abstract fun requestPage(offset: Int, helper: PaginationHelper): io.reactivex.Observable<VKList<UserProfile>>

    abstract fun onProfileRemoved()

    // Drops the view-bound references and releases the pagination helper before the superclass
    // tears down the view.
    override fun onDestroyView() {
        toolbar = null
        paginatedView = null
        adapter = null
        paginator?.release()
        paginator = null
        super.onDestroyView()
    }

    // Offset 0 keeps the mapper's header, and later offsets strip it, so the list holds one
    // header. A page of 20 profiles at offset 20 maps to 21 items, then 20 once the header is
    // removed.
    override fun loadNext(offset: Int, helper: PaginationHelper): io.reactivex.Observable<VKList<RecyclerItem>> {
        return requestPage(offset, helper).map(PostNotificationsFragment.ProfileListMapper).map { list ->
            if (offset > 0) {
                list.removeAll { it is HeaderItem }
            }
            list
        }
    }

    override fun reload(helper: PaginationHelper, swipeToRefresh: Boolean): io.reactivex.Observable<VKList<RecyclerItem>> {
        // Always restarts from offset 0, whatever swipeToRefresh is.
        return loadNext(0, helper)
    }

    override fun onNewData(observable: io.reactivex.Observable<VKList<RecyclerItem>>, clearOld: Boolean, helper: PaginationHelper) {
        observable.subscribe(io.reactivex.functions.Consumer<VKList<RecyclerItem>> { result ->
            helper.setTotalCount(result.total)
            if (clearOld) {
                adapter?.replaceAll(result)
            } else {
                adapter?.addAll(result)
            }
        }, PostNotificationsFragment.ResultErrorConsumer)
    }


    // Fills both texts once, when the holder is created, so onBindViewHolder has nothing to bind
    // for headers.
    private class HeaderHolder(parent: ViewGroup, fragment: PostNotificationsFragment)
        : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_post_notifications_header, parent, false)) {

        init {

            itemView.findViewById<TextView>(R.id.description)?.setText(fragment.descriptionRes)
            itemView.findViewById<TextView>(R.id.header_text)?.setText(fragment.headerRes)
        }

    }

    // The title stored here is read in onCreateView; if it is missing or empty, the default title
    // is used.
    abstract class PostNotificationsBuilder(classx: Class<out FragmentImpl>)
        : NavigationBuilder(classx) {

        fun withTitle(toolbarTitle: String): PostNotificationsBuilder {
            args.putString(NavigatorKeys.TITLE, toolbarTitle)
            return this
        }

    }

    private class ProfileItem(val profile: UserProfile) : RecyclerItem() {

        /**
         * Type 0 selects the actionable profile holder in NotificationsAdapter.
         */
        override fun getType(): Int {
            return 0
        }

    }

    // Adds a header only for non-empty pages. An empty page stays empty but keeps its total.
    private object ProfileListMapper : io.reactivex.functions.Function<VKList<UserProfile>, VKList<RecyclerItem>> {
        override fun apply(vkList: VKList<UserProfile>): VKList<RecyclerItem> {
            val ids = vkList
            val newList: VKList<RecyclerItem> = VKList()
            newList.total = ids.total
            if (ids.size > 0) {
                newList.add(HeaderItem())
            }
            for (id in ids) {
                newList.add(ProfileItem(id))
            }

            return newList
        }

    }

    private class HeaderItem : RecyclerItem() {

        override fun getType(): Int {
            return 1
        }

    }

    private class NotificationsAdapter(val activity: Activity, val fragment: PostNotificationsFragment) : BaseListAdapter<RecyclerItem, RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int): Int {
            return getItem(position).getType()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Type 0 gets a profile holder: tapping it opens the profile and its action removes
            // the profile. Any other type gets a HeaderHolder.
            return if (viewType == 0) UserHolder.actionable<UserProfile>(parent)
                    .setItemClickListener { ProfileActivities.ProfileBuilder(it.uid).start(activity) }
                    .setActionListener { removeProfile(it) }
                    else PostNotificationsFragment.HeaderHolder(parent, fragment)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            // Only profile items are bound; headers were filled when their holder was created.
            if (item is ProfileItem) {
                (holder as UserHolder<UserProfile>).bindItem(item.profile)
            }
        }

        /**
         * Shows the default loading dialog during the unsubscribe call. Success removes the
         * profile through RemoveItemConsumer, and failure shows a network error toast.
         */
        fun removeProfile(profile: UserProfile) {
            fragment.unsubscribe(profile.uid)
                .withLoadingDialogDefaults(activity)
                .subscribe(PostNotificationsFragment.RemoveItemConsumer(this@NotificationsAdapter, profile), PostNotificationsFragment.ErrorConsumer)

        }
    }

    private class RemoveItemConsumer(private val adapter: NotificationsAdapter, private val profile: UserProfile) : io.reactivex.functions.Consumer<Any> {

        override fun accept(t: Any) {
            // Removes every item whose profile equals the one unsubscribed.
            adapter.removeMatching { ob -> ob is ProfileItem && ob.profile == profile }
            // When one item is left it can only be the header, so the list is cleared.
            if (adapter.itemCount == 1) {
                adapter.clear()
            }
            // Runs after each successful removal, whether or not the list was cleared.
            adapter.fragment.onProfileRemoved()
        }

    }

    // Used only for failed removals.
    private object ErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            ToastUtils.showToast(R.string.common_network_error)
        }
    }

    // Passing an error consumer in onNewData means RxJava does not send load failures to its
    // global error handler.
    private object ResultErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            // Load errors are not reported here.
        }
    }
}
