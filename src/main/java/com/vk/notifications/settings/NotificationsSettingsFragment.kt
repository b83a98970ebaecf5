/*
 * Lists notification settings categories and keeps them current. Loading goes through
 * PaginationHelper: loadPage calls loadNext with "0", and onLoaded hands the single response to
 * the adapter and marks that no next page exists. In onCreate, EventBus listeners are registered
 * that refresh new-post subscriptions, ignored sources or a single category in the adapter. The
 * toolbar, list, adapter and paginator exist only between onCreateView and onDestroyView, and Rx
 * subscriptions are tied to the fragment through addOnDestroy. onResume refreshes existing rows
 * and reloads the whole list when the push-disabled state has changed.
 */
package com.vk.notifications.settings

import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.notifications.GetNotificationSettings
import com.vk.api.notifications.GetNotificationSettings.SubscriptionsResponse
import com.vk.api.notifications.GetNotificationsIgnoredSources
import com.vk.reactive.EventBus
import com.vk.core.extensions.subscribeAndTrack
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DeviceIdProvider
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.findView
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.pushes.PushSettings2
import com.renrero.next.R
import com.renrero.next.api.wall.WallGetSubscriptions
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class NotificationsSettingsFragment : BaseFragment(), PaginationHelper.PageListener<SubscriptionsResponse> {

    /**
     * Both first loads and refreshes request the same single page.
     */
    override fun loadPage(paginator: PaginationHelper,
                      refresh: Boolean): Observable<SubscriptionsResponse> = loadNext("0", paginator)

    override fun loadNext(offset: String?,
                      paginator: PaginationHelper): Observable<SubscriptionsResponse> {
        // Settings are requested per device id; the offset argument plays no part in the request.
        val deviceId = DeviceIdProvider.getDeviceId(AppContextHolder.context)
        return GetNotificationSettings(deviceId)
                .observeDefault()
    }

    /**
     * If the view was destroyed before the response arrives, adapter is null and the response is
     * dropped.
     */
    override fun onLoaded(result: Observable<SubscriptionsResponse>,
                              refresh: Boolean,
                              paginator: PaginationHelper) {
        addOnDestroy(
                result.subscribe(
                        {
                            adapter?.setResponse(it)
                            // All settings arrive in a single page
                            paginator.setNextFrom(null)
                        },
                        ErrorLogger
                )
        )
    }

    /**
     * Load errors are only logged, and the list keeps whatever it already shows.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            L.e(t)
        }
    }

    /**
     * Marker event; each one triggers the WallGetSubscriptions refresh registered in onCreate.
     */
    class NotificationsSettingInvalidateNewPosts

    /**
     * Carries the updated category that replaces the matching adapter entry.
     */
    class NotificationsSettingInvalidateEvent(val category: NotificationSettingsCategory)
    /**
     * Failures of the ignored-sources refresh are dropped without notice.
     */
    private class IgnoredSourcesErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Ignored
        }
    }

    /**
     * Reads fragment.adapter when the result arrives, so a result that arrives after onDestroyView
     * is dropped.
     */
    private class IgnoredSourcesConsumer(private val fragment: NotificationsSettingsFragment) : Consumer<VKList<*>> {
        override fun accept(list: VKList<*>) {
            fragment.adapter?.addIgnoredSources(list)
        }
    }

    private class SubscriptionsErrorIgnorer : Consumer<Throwable>{
        override fun accept(t: Throwable) {
            // Ignored
        }
    }

    /**
     * Same as the ignored-sources consumer, but adds the list as subscriptions.
     */
    private class SubscriptionsConsumer(private val fragment: NotificationsSettingsFragment) : Consumer<VKList<*>> {
        override fun accept(list: VKList<*>) {
            fragment.adapter?.addSubscriptions(list)
        }
    }
    private var toolbar: Toolbar? = null

    private var paginator: PaginationHelper? = null

    private var list: RecyclerPaginatedView? = null

    private var adapter: SettingsAdapter? = null

    /**
     * Push-enabled state at the last check; onResume compares against it to decide whether to
     * reload.
     */
    private var pushesEnabled: Boolean? = null

    /**
     * Calls attachItemDecoration again once the new configuration is in effect.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        list?.attachItemDecoration(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recorded before the first onResume, so that onResume does not trigger a reload unless
        // the state changes.
        pushesEnabled = !PushSettings2.isPushDisabled()
        // Each event starts WallGetSubscriptions(0, 0) and also registers that request with
        // addOnDestroy, so several events may run several requests.
        val subscription = EventBus.getBus().toObservable().filter { it is NotificationsSettingInvalidateNewPosts }.subscribeAndTrack {
            addOnDestroy(
                    WallGetSubscriptions(0, 0)
                            .observeDefault()
                            .subscribe(
                                    SubscriptionsConsumer(this),
                                    SubscriptionsErrorIgnorer()
                            )
            )
        }
        addOnDestroy(subscription)
        val subscription2 = EventBus.getBus().toObservable().filter { it is NotificationsSettingInvalidateIgnoreSources }.subscribeAndTrack {
            addOnDestroy(
                    GetNotificationsIgnoredSources(0, 0)
                            .observeDefault()
                            .subscribe(IgnoredSourcesConsumer(this), IgnoredSourcesErrorIgnorer())
            )
        }
        addOnDestroy(subscription2)
        // Replaces one category in the adapter with the category carried by the event, passing
        // null for the CategoryState's other two values; nothing happens while no adapter exists.
        val subscription3 = EventBus.getBus().toObservable().filter { it is NotificationsSettingInvalidateEvent }.subscribeAndTrack {
            adapter?.let { settingsAdapter ->
                val category = (it as NotificationsSettingInvalidateEvent).category
                settingsAdapter.setCategory(SettingsAdapter.CategoryUpdate(category), SettingsAdapter.CategoryState(category, null, null))
            }
        }
        addOnDestroy(subscription3)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.layout_base_fragment, container, false)
        toolbar = root.findView(R.id.toolbar)
        toolbar?.setTitle(R.string.not_notifications_settings)
        toolbar?.let {
            it.setupBackButton(this) { activity?.onBackPressed() }
        }
        list = root.findView(R.id.rpb_list)
        list?.let {
            it.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        }
        list?.recyclerView?.itemAnimator = null

        // context!! throws if the fragment is not attached when its view is created.
        adapter = SettingsAdapter(context!!)
        list?.setAdapter(adapter)
        list?.attachItemDecoration(null)
        // Created with this fragment as its PageListener, so loadPage, loadNext and onLoaded above
        // supply the list's data.
        paginator = PaginationHelper.createWithStartFrom(this).bind(list!!)
        return root
    }

    /**
     * Drops view references and releases the paginator before super, so later callbacks find null
     * fields and do nothing.
     */
    override fun onDestroyView() {
        toolbar = null
        list = null
        adapter = null
        paginator?.release()
        paginator = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Skipped while the adapter is empty, for example before the first load has finished.
        if ((adapter?.itemCount ?: 0) > 0) {
            adapter?.updatePushes()
            adapter?.updateSettings()
        }
        val enabled = !PushSettings2.isPushDisabled()
        // Example: pushes were on at onCreate (true) and are now disabled (false), so the whole
        // list reloads and false is stored.
        if (pushesEnabled != enabled) {
            paginator?.reload()
            pushesEnabled = enabled
        }
    }

    /**
     * Marker event; each one triggers the GetNotificationsIgnoredSources refresh registered in
     * onCreate.
     */
    class NotificationsSettingInvalidateIgnoreSources
}
