/*
 * Shows a list of apps grouped into sections and lets the user open, favorite, unfavorite or
 * uninstall them; it shows either every section or, when opened with a section id, only that
 * section's apps. The pagination helper is created only after the location request finishes, and
 * each load sends one AppsGetVkApps request. onLoaded flattens the returned sections into header
 * and app rows for AppsAdapter, which diffs old and new rows through ListItem and
 * ItemDiffCallback. Header rows with more apps open a nested AppsFragment, and app rows open the
 * app, both with request code 101. A successful favorite or uninstall change reloads the list and
 * sets RESULT_OK, so a parent AppsFragment reloads too.
 */
package com.vk.apps

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import com.htc.htc600.htc600for4pda.generatE
import com.vk.api.apps.AppsAddToFavorites
import com.vk.api.apps.AppsDeleteFromFavorites
import com.vk.api.apps2.AppsGetVkApps
import com.vk.common.recycler.RecyclerItem
import com.vk.core.util.Screen
import me.brasavel.appkit.c.ViewHelper
import com.vk.core.util.ToastUtils
import com.vk.core.util.AppContextHolder
import com.vk.core.checkbox.TintedDrawable
import com.vk.core.fragments.BaseFragment
import com.vk.dto.apps.AppsSection
import com.vk.extensions.findViewNoClick
import com.vk.extensions.setClickActionSafe
import com.vk.extensions.setClickListenerSafe
import com.vk.location.LocationHelper
import com.vk.imageloader.view.VKSnippetImageView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.Clearable
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.menu.MenuAppsCache
import com.vk.navigation.NavigationBuilder
import com.vk.webapp.helpers.AppLauncher
import com.renrero.next.TooltipDialog
import com.renrero.next.R
import com.renrero.next.api.apps.AppsDelete
import com.renrero.next.data.ApiApplication
import com.renrero.next.data.VKList
import com.renrero.next.setupNavigationIcon
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import com.renrero.next.utils.L
import com.renrero.next.helpers.FragmentHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable

import java.util.ArrayList

/**
 * Acts as its own page listener: loadPage and loadNext build the request observables, and onLoaded
 * subscribes to them and fills the adapter.
 */
class AppsFragment : BaseFragment(), PaginationHelper.PageListener<VKList<AppsSection>>  {
    lateinit var toolbar: Toolbar
    lateinit var recyclerPaginatedView: RecyclerPaginatedView
    lateinit var adapter: AppsAdapter
    lateinit var helper: PaginationHelper

    /**
     * View type of header rows, compared with getItemViewType in onCreateViewHolder; every other
     * value gets an AppViewHolder.
     */
    private var headerViewType = 0
    private val appViewType = 1
    /**
     * Set when a non-empty section id was passed; in that mode headers are not added and the
     * divider decoration is skipped.
     */
    private var hasSectionId = false
    private var sectionId: String? = null
    /**
     * Both stay 0.0 until the location callback runs, and they are sent with every AppsGetVkApps
     * request.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Holds the location, load and favorite/uninstall subscriptions so onDestroy can dispose them
     * all together.
     */
    private val disposables = CompositeDisposable()

    companion object

    /**
     * Writes the "sectionId" and "title" arguments that onCreateView reads back.
     */
    class AppsFragmentBuilder : NavigationBuilder(AppsFragment::class.java) {

        fun setSectionId(sectionId: String): AppsFragmentBuilder {
            args.putString("sectionId", sectionId)
            return this
        }

        fun setTitle (title: String): AppsFragmentBuilder {
            args.putString("title", title)
            return this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.layout_base_fragment, container, false)
        toolbar = layout.findViewNoClick(R.id.toolbar)


        toolbar.setupNavigationIcon(R.drawable.ic_back_24)
        // A null or empty "title" argument falls back to the generic apps string.
        toolbar.title = arguments?.getString("title")
                .takeIf { !it.isNullOrEmpty() } ?: getString(R.string.menu_apps)
        toolbar.setNavigationOnClickListener { FragmentHelper.goBack(this) }

        // The pagination helper is created inside this callback, so no page request is sent before
        // the location request succeeds or fails.
        disposables.add(LocationHelper.getLastKnownLocationRx(context ?: AppContextHolder.context)
                .subscribe({
                    // the coordinates come from generatE, not from the received location
                    latitude = generatE.MaccID()
                    longitude = generatE.MaccID()
                    initPaginationHelper()
                }, {
                    // On a location error the list still loads, with latitude and longitude left
                    // at 0.0.
                    initPaginationHelper()
                }))

        sectionId = arguments?.getString("sectionId")
        if (!TextUtils.isEmpty(sectionId)) hasSectionId = true

        recyclerPaginatedView = layout.findViewNoClick(R.id.rpb_list)
        recyclerPaginatedView.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        adapter = AppsAdapter()
        recyclerPaginatedView.setAdapter(adapter)

        val offset = ViewHelper.dp(8f)
        val decoration = object : DividerItemDecoration(recyclerPaginatedView.recyclerView, adapter, !Screen.isTablet(activity!!)) {

                    override fun adjustOffsets(outRect: Rect, childAdapterPosition: Int) {
                        super.adjustOffsets(outRect, childAdapterPosition)
                        // Row 0 gets extra space above it, and rows whose span size is 4 (the last
                        // row of each section, see onLoaded) get extra space below. With dp(8f) as
                        // the offset, this leaves an 8 dp gap between sections.
                        if (childAdapterPosition == 0) {
                            outRect.top += offset
                        } else if (adapter.getSpanSize(childAdapterPosition) == 4) {
                            outRect.bottom += offset
                        }
                    }
                }
        decoration.setOffsets(ViewHelper.dp(2f), ViewHelper.dp(3f), 0, 0)
        // The decoration is only used for the full sectioned list, not for a single section.
        if (!hasSectionId) {
            recyclerPaginatedView.recyclerView.addItemDecoration(decoration)
        }
        return layout
    }

    override fun loadPage(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<VKList<AppsSection>> {
        return AppsGetVkApps(sectionId, latitude, longitude)
                .observe()
    }

    /**
     * nextFrom is ignored, so this sends the same request as loadPage.
     */
    override fun loadNext(nextFrom: String?, helper: PaginationHelper): Observable<VKList<AppsSection>>? {
        return AppsGetVkApps(sectionId, latitude, longitude)
                .observe()
    }

    /**
     * Flattens the sections into rows. The first header keeps type 1 and every later header gets
     * type 2. Headers are added only for non-empty sections and only when no section id is set.
     * Example: sections A(2 apps), B(0), C(1) give headerA, A1, A2(type 4), headerC(type 2),
     * C1(type 4). The header of B is dropped, and lastOrNull marks A2 again, which changes
     * nothing. setItems and setNextFrom(null) run once per section, each time with the rows built
     * so far, so the last call holds every section.
     */
    override fun onLoaded(ji: Observable<VKList<AppsSection>>?, isFirst: Boolean, helper: PaginationHelper?) {
        ji?.subscribe({
            val items = VKList<ListItem>()
            var isFirstSection = false

            it.forEach {
                val header = HeaderItem(it)
                if (isFirstSection) {
                    header.type = 2
                } else {
                    isFirstSection = true
                }

                if (it.items.isNotEmpty() && hasSectionId.not()) {
                    items.add(header)
                }
                it.items.forEach {
                    items.add(AppItem(it))
                }
                items.lastOrNull()?.type = 4
                adapter.setItems(items)
                helper?.setNextFrom(null)
            }
        }, {
            L.d(it)
        })?.let { disposables.add(it) }
    }

    /**
     * Rows match by section id, and a bound header is rebound when the section is no longer equal.
     */
    inner class HeaderItem(val section: AppsSection) : ListItem() {

        override val viewType: Int
            get() = headerViewType

        override fun matchesItem(other: RecyclerItem): Boolean {
            return other is HeaderItem && section.id == other.section.id
        }

        override fun matchesContent(other: RecyclerItem): Boolean {
            if (other !is HeaderItem) return false
            return section == other.section
        }

    }

    /**
     * Tapping the row opens the app with request code 101, and the returned disposable is handed
     * to addOnDestroy. The options button is shown only for installed apps.
     */
    inner class AppViewHolder(parent: ViewGroup): BaseViewHolder<Any>(R.layout.item_app, parent) {

        private val iconView: VKSnippetImageView = itemView.findViewNoClick(R.id.icon)
        private val titleView: TextView = itemView.findViewNoClick(R.id.title)
        private val subtitleView: TextView = itemView.findViewNoClick(R.id.subtitle)
        val optionsView: ImageView = itemView.findViewNoClick(R.id.options_btn)

        init {
            itemView.setClickActionSafe { this@AppsFragment.addOnDestroy(AppLauncher.openAppFromFragment(getAppItem().app, this@AppsFragment, 101)) }
            iconView.setType(5)
            optionsView.setClickActionSafe { showOptionsMenu(optionsView, getAppItem().app) }
        }

        override fun bind(item: Any?) {
            // A null item returns early and leaves the previous contents in the recycled view.
            val appItem = item as AppItem? ?: return
            val app = appItem.app

            titleView.text = app.title
            if (app.subtitle.isNullOrEmpty().not()) {
                subtitleView.visibility = View.VISIBLE
                subtitleView.text = app.subtitle
            } else {
                subtitleView.visibility = View.GONE
            }
            optionsView.visibility = if (app.isInstalled) View.VISIBLE else View.GONE

            // Holders are recycled, so the right-hand favorite icon must be cleared explicitly for
            // non-favorite apps.
            if (app.isFavorite)  {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, TintedDrawable(ContextCompat.getDrawable(activity!!, R.drawable.ic_favorite_16)!!, ContextCompat.getColor(activity!!, R.color.light_blue)), null)
                titleView.compoundDrawablePadding = ViewHelper.dp(4f)
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }
            iconView.load(app.icon.getImageByWidth(200).url)
        }

        /**
         * Only AppItem rows are bound to this holder by onBindViewHolder, so the cast holds for
         * rows bound through the adapter.
         */
        private fun getAppItem(): AppItem {
            return item as AppItem
        }

        /**
         * The favorites entry toggles its label on isFavorite. Removing a favorite asks for
         * confirmation first, while adding one calls the API straight away. The listener returns
         * true for every item.
         */
        private fun showOptionsMenu(view: View, app: ApiApplication) {
            val popupMenu = PopupMenu(view.context, view)
            popupMenu.menu.add(Menu.NONE, R.id.favorites, Menu.NONE,
                    if (app.isFavorite) R.string.vk_apps_remove_from_favorites else R.string.vk_apps_add_to_favorite)

            popupMenu.menu.add(Menu.NONE, R.id.uninstall_app, Menu.NONE, R.string.vk_apps_uninstall)
            popupMenu.setOnMenuItemClickListener (object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    when {
                        item.itemId == R.id.uninstall_app -> showUninstallDialog(app)
                        item.itemId == R.id.favorites -> {
                            if (app.isFavorite) {
                                showRemoveFromFavoritesDialog(app)
                            } else {
                                addToFavorites(app.id)
                            }
                        }
                    }
                    return true
                }
            })

            popupMenu.show()
        }
    }

    /**
     * The whole row and its button share one onClick. For a section with more apps, it opens a
     * nested AppsFragment for that section with request code 101, and the nested fragment's
     * RESULT_OK makes this one reload.
     */
    inner class HeaderViewHolder(parent: ViewGroup):
            BaseViewHolder<Any>(R.layout.apps_fragment_header_item, parent), View.OnClickListener {

        private val button: View = itemView.findViewNoClick(R.id.button)
        private val titleView: TextView = itemView.findViewNoClick(R.id.title)
        init {
            itemView.setClickListenerSafe(this)
            button.setClickListenerSafe(this)
        }

        override fun bind(item: Any?) {
            val headerItem = item as HeaderItem?
            titleView.text = headerItem?.section?.title
            // The button is hidden when there is no header or hasMore is not true.
            button.visibility = if (headerItem?.section?.hasMore() == true) View.VISIBLE else View.GONE
        }


        override fun onClick(v: View?) {
            val headerItem = item as HeaderItem? ?: return
            val section = headerItem.section
            if (section.hasMore()) {
                AppsFragmentBuilder()
                        .setSectionId(section.id)
                        .setTitle(section.title)
                        .launchFragmentForResult(this@AppsFragment, 101)
            }
        }

    }

    inner class AppsAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(), Clearable, SpanSizeLookup {

        private val items = ArrayList<ListItem>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == headerViewType) {
                HeaderViewHolder(parent)
            } else {
                AppViewHolder(parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The holder type decides which row cast is used; viewType and holder always come from
            // the same row.
            val holder1 = holder as BaseViewHolder<*>
            if (holder1 is HeaderViewHolder) {
                holder1.bindItem(items[position] as HeaderItem)
            } else if (holder1 is AppViewHolder) {
                holder1.bindItem(items[position] as AppItem)
            }
        }

        /**
         * Clearing goes through setItems, so removals are animated like any other diff.
         */
        override fun clear() {
            setItems(ArrayList())
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun getItemViewType(position: Int): Int {
            return items[position].viewType
        }

        /**
         * Returns the row's type field (1, 2 or 4), which the divider decoration checks for 4.
         */
        override fun getSpanSize(position: Int): Int {
            return items[position].type
        }

        /**
         * The diff must be computed before clear, because ItemDiffCallback keeps a reference to
         * this.items itself, not a copy. Clearing first would compare against an empty list.
         */
        fun setItems(items: List<ListItem>) {
            val diff = DiffUtil.calculateDiff(ItemDiffCallback(this.items, items))
            this.items.clear()
            this.items.addAll(items)
            diff.dispatchUpdatesTo(this)
        }
    }

    /**
     * Rows match by app id, and are rebound when the app object is no longer equal.
     */
    inner class AppItem(val app: ApiApplication): ListItem() {
        override val viewType: Int
            get() = appViewType


        override fun matchesItem(other: RecyclerItem): Boolean {
            return other is AppItem && other.app.id == app.id
        }

        override fun matchesContent(other: RecyclerItem): Boolean {
            if (other !is AppItem) return false
            return app == other.app
        }

    }

    /**
     * isSameItem and hasSameContent first require equal view types before the subclass checks.
     * hasSameContent also compares type, so an app that stops being last in its section (4 becomes
     * 1) is rebound even if its data did not change.
     */
    abstract inner class ListItem: RecyclerItem() {

        var type = 1 // 1 - default, 4 - add bottom

        fun isSameItem(newItem: ListItem): Boolean {
            return viewType == newItem.viewType && matchesItem(newItem)
        }

        protected abstract fun matchesItem(other: RecyclerItem): Boolean

        fun hasSameContent(newItem: ListItem): Boolean {
            return viewType == newItem.viewType && type == newItem.type && matchesContent(newItem)
        }

        protected abstract fun matchesContent(other: RecyclerItem): Boolean
    }

    /**
     * Adapts two ListItem lists to DiffUtil by delegating identity to isSameItem and content to
     * hasSameContent.
     */
    class ItemDiffCallback(
            private val oldItems: List<ListItem>,
            private val newItems: List<ListItem>): DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldItems.size
        }

        override fun getNewListSize(): Int {
            return newItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].isSameItem(newItems[newItemPosition])
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldItems[oldItemPosition].hasSameContent(newItems[newItemPosition])
        }

    }

    private fun initPaginationHelper() {
        // The fragment passes itself as the listener, so page requests come back to loadPage,
        // loadNext and onLoaded.
        helper = PaginationHelper.createWithStartFrom(this)
                .bind(recyclerPaginatedView)
        helper.setNextFrom(null)
    }

    /**
     * The positive button starts the uninstall request, and the negative button only dismisses the
     * dialog.
     */
    private fun showUninstallDialog(app: ApiApplication) {
        TooltipDialog.TooltipBuilder(activity)
                .setTitle(R.string.vk_apps_uninstall)
                .setMessage(getString(R.string.vk_apps_service_removed, app.title))
                .setPositiveButton(R.string.delete) { dialog, which -> requestUninstall(app.id) }
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                .show()
    }

    /**
     * On a true response it shows a toast, reloads the menu cache and the list, and sets RESULT_OK
     * for a parent AppsFragment. A false response does nothing, and errors are only logged.
     */
    private fun requestUninstall(appId: Int) {
        disposables.add(AppsDelete(appId)
                .observe()
                .subscribe({
                    if (it) {
                        ToastUtils.show(R.string.vk_apps_uninstalled)
                        MenuAppsCache.reload()
                        helper.reload(true)
                        finishWithResult()
                    }
                }, {
                    L.d(it)
                }))
    }

    private fun showRemoveFromFavoritesDialog(app: ApiApplication) {
        TooltipDialog.TooltipBuilder(activity)
                .setTitle(R.string.vk_apps_remove_from_favorites)
                .setMessage(getString(R.string.vk_apps_remove_from_favorites_confirmation, app.title))
                .setPositiveButton(R.string.apps_remove_action) { dialog, which -> removeFromFavorites(app.id) }
                .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
                .show()
    }

    /**
     * Follows the same steps as requestUninstall on success, except that no toast is shown.
     */
    private fun removeFromFavorites(appId: Int) {
        disposables.add(AppsDeleteFromFavorites(appId)
                .observe()
                .subscribe({
                    if (it) {
                        MenuAppsCache.reload()
                        helper.reload(true)
                        finishWithResult()
                    }
                }, {
                    L.d(it)
                }))
    }

    /**
     * Called with no confirmation dialog. On a true response it shows a toast, reloads the cache
     * and the list, and sets RESULT_OK.
     */
    private fun addToFavorites(appId: Int) {
        disposables.add(AppsAddToFavorites(appId)
                .observe()
                .subscribe({
                    if (it) {
                        ToastUtils.show(R.string.vk_apps_service_added_to_favorites)
                        MenuAppsCache.reload()
                        helper.reload(true)
                        finishWithResult()
                    }
                }, {
                    L.d(it)
                }))
    }

    private fun finishWithResult() {
        // The empty Intent carries no data, because the parent only checks the request code and
        // RESULT_OK.
        setResult(Activity.RESULT_OK, Intent())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Request code 101 covers both launched apps and nested section fragments, so a RESULT_OK
        // from either one reloads the list.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            helper.reload(true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After dispose, the CompositeDisposable also disposes any subscription added to it later,
        // straight away.
        disposables.dispose()
    }
}
