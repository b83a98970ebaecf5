/*
 * Fragment that shows the notification settings of one category as a single-page list. Builder
 * passes either a full category object or a category name. The first load returns a passed object
 * without a network call. Later loads, including refreshes, fetch by name with the device id, and
 * use likes when no name is known. onLoaded sets the toolbar title and the adapter and ends
 * pagination. View references and the paginator are released in onDestroyView.
 */
package com.vk.notifications.settings

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.notifications.GetNotificationSettings
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DeviceIdProvider
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.find
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class CategorySettingsFragment() : BaseFragment(), PaginationHelper.PageListener<NotificationSettingsCategory> {
    /**
     * Name used for network fetches; it comes from the arguments or from the passed object's id
     * after the first load.
     */
    private var categoryName: String? = null
    /**
     * Used once: loadNext clears it so that refreshes go to the network.
     */
    private var category: NotificationSettingsCategory? = null

    private var toolbar: Toolbar? = null
    private var paginator: PaginationHelper? = null
    private var paginatedView: RecyclerPaginatedView? = null
    private var adapter: NotificationSettingsAdapter? = null

    override fun loadPage(helper: PaginationHelper, refresh: Boolean): Observable<NotificationSettingsCategory> {
        // Every request, refresh or not, goes through loadNext; the page id is not used there.
        return loadNext("0", helper)
    }

    override fun loadNext(pageId: String?, helper: PaginationHelper): Observable<NotificationSettingsCategory> {
        val category = category
        if (category != null) {
            // Keeps the id so a later refresh fetches this same category.
            categoryName = category.id
            this.category = null
            return Observable.just(category)
        } else {
            categoryName?.let { currentCategory ->
                val deviceId = DeviceIdProvider.getDeviceId(AppContextHolder.context)
                return GetNotificationSettings(deviceId, currentCategory).observe()
            }

            // No category passed in the arguments: fall back to "likes"
            val deviceId = DeviceIdProvider.getDeviceId(AppContextHolder.context)
            return GetNotificationSettings(deviceId, "likes").observe()
        }
    }

    override fun onLoaded(observable: Observable<NotificationSettingsCategory>, refresh: Boolean, helper: PaginationHelper) {
        // addOnDestroy ties the subscription to the fragment's lifetime; errors are ignored and
        // the list stays as it was.
        observable.subscribe(Consumer<NotificationSettingsCategory> { loaded ->
            toolbar?.title = loaded.label
            adapter?.setCategory(loaded)
            // Null next-from stops paging after this one result.
            helper.setNextFrom(null)
        }, Consumer<Throwable> { }).let { addOnDestroy(it) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-attaches the item decoration after a configuration change.
        paginatedView?.let { attachItemDecoration(it, null) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Builder sets only one of these two arguments, so the other is read as null.
        category = arguments?.getParcelable<NotificationSettingsCategory>(ARG_CATEGORY)
        categoryName = arguments?.getString(ARG_CATEGORY_NAME)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)
        toolbar = view.find(R.id.toolbar) as Toolbar?
        toolbar?.let {
            it.setupBackButton(this@CategorySettingsFragment) {
                this@CategorySettingsFragment.activity?.onBackPressed()
            }
        }
        paginatedView = view.find(R.id.rpb_list) as RecyclerPaginatedView?
        paginatedView?.also {
            it.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
            it.recyclerView?.itemAnimator = null
        }
        adapter = NotificationSettingsAdapter()
        paginatedView?.also {
            it.setAdapter(adapter)
            attachItemDecoration(it, null)
        }
        // The !! on paginatedView throws if the layout has no rpb_list view.
        this.paginator = PaginationHelper.createWithStartFrom(this)
                .bind(this.paginatedView!!)
        return view
    }

    override fun onDestroyView() {
        toolbar = null
        paginatedView = null
        adapter = null
        // Releases the paginator before its reference is dropped.
        paginator?.release()
        paginator = null
        super.onDestroyView()
    }

    companion object {

        private val ARG_CATEGORY = "category"
        private val ARG_CATEGORY_NAME = "category_name"
    }

    /**
     * Which constructor is used decides whether the first load skips the network.
     */
    class Builder : NavigationBuilder {
        constructor(category: NotificationSettingsCategory) : super(CategorySettingsFragment::class.java) {
            args.putParcelable(ARG_CATEGORY, category)
        }

        constructor(categoryName: String) : super(CategorySettingsFragment::class.java) {
            args.putString(ARG_CATEGORY_NAME, categoryName)
        }
    }

}
