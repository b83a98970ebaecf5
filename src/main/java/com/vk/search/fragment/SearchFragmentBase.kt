/*
 * Provides the base for parameterized search fragments that page results 30 at a time through
 * PaginationHelper. Subclasses supply the request (loadNext), the params object, and the event
 * posted when parameters are reset. reload fetches offset 0 and clears the adapter once that page
 * emits; onNewData appends each page and records the total count. The layout adds a bottom
 * parameters bar whose close button resets params, posts the subclass action and switches the
 * status to its reset form. The adapter registers two section-header delegates and builds holders
 * for user, profile list, link and suggest rows.
 */
package com.vk.search.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.common.list.ListItem as SearchItem
import com.vk.common.widget.HeaderHolder
import com.vk.core.util.Screen
import com.vk.core.widget.BottomContainerHelper
import com.vk.dto.common.SearchParams
import com.vk.extensions.findViewAndSetClickAction
import com.vk.lists.DataListAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.reactive.EventBus
import com.vk.search.adapter.SearchAdapterBase
import com.vk.search.holder.LinkViewHolder
import com.vk.search.holder.ProfileListHolder
import com.vk.search.holder.SuggestTextHolder
import com.vk.search.holder.UserProfileHolder
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

abstract class SearchFragmentBase<out T: SearchParams> : BaseSearchFragment<SearchAdapterBase>(), PaginationHelper.PageLoader<VKList<SearchItem>> {
	/**
	 * This runs during base construction, before subclass fields are initialized, so
	 * createSearchParams must not read subclass state.
	 */
	val params = createSearchParams()

	/**
	 * Pages are 30 items. For example, the second page is requested with offset 30 and count 30.
	 */
	override fun createPaginationHelper(paginatedView: RecyclerPaginatedView) = PaginationHelper.builder(this)
			.setPageSize(30)
			.bind(paginatedView)

	private var searchSubscription: Disposable? = null

	/**
	 * The clear happens when the first page emits, not when reload starts, so the old list stays
	 * visible until the replacement arrives.
	 */
	override fun reload(paginationHelper: PaginationHelper, isFirst: Boolean): Observable<VKList<SearchItem>> = loadNext(0, paginationHelper)
			.doOnNext {
				adapter.clear()
			}

	/**
	 * The subscription is kept so onQueryChanged can dispose a request still in flight.
	 * setTotalCount gives the helper the total from the response.
	 */
	override fun onNewData(data: Observable<VKList<SearchItem>>, isFirst: Boolean, paginationHelper: PaginationHelper) {
		val subscription = data
				.subscribe({
					if (isFirst) scrollToTop()
					adapter.addAll(it)
					paginationHelper.setTotalCount(it.total)
				}, FragmentErrorLogger)
		addOnDestroy(subscription)
		searchSubscription = subscription
	}

	private var bottomParametersContainer: View? = null
	private var subtitleView: TextView? = null
	private var closeButton: View? = null

	private var bottomContainerHelper: BottomContainerHelper? = null

	/**
	 * With reset, the bottom helper is set to loading and the list gets 8dp bottom padding.
	 * Otherwise, the title goes into the subtitle, hide is called, and the bottom padding grows to
	 * 64dp.
	 */
	protected fun showStatus(title: String?, reset: Boolean) {
		if(reset) {
			bottomContainerHelper?.setLoading(true)
			getPaginatedView()?.recyclerView?.setPadding(0, Screen.dp(8), 0, Screen.dp(8))
		} else {
			subtitleView?.text = title
			bottomContainerHelper?.hide()
			getPaginatedView()?.recyclerView?.setPadding(0, Screen.dp(8), 0, Screen.dp(64))
		}
	}

	override fun createAdapter(): SearchAdapterBase = SearchAdapter()

	/**
	 * Disposing first stops pages from the previous query being appended after the reload. The
	 * query argument is unused; loaders read getQuery().
	 */
	override fun onQueryChanged(query: String?) {
		searchSubscription?.dispose()
		getPaginationHelper()?.reload()
	}

	protected abstract fun createSearchAction(): Any

	abstract fun createSearchParams(): T

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val root = inflater.inflate(R.layout.fragment_parametrized_search, null)
		setPaginatedView(root.findViewAndSetClickAction(R.id.rv_search))
		// setupRecyclerView depends on the paginated view set on the line above; the non-null
		// assertion throws if it is missing.
		setupRecyclerView(getPaginatedView()!!)

		bottomParametersContainer = root.findViewAndSetClickAction(R.id.ll_bottom_parameters_container) {
			EventBus.getBus().post(DiscoverSearchFragment.DiscoverSearchStateMarker())
		}
		// Posting the subclass action lets bus listeners reload with the reset params. For people
		// search, that action carries shouldReload = true.
		closeButton = root.findViewAndSetClickAction(R.id.iv_close) {
			params.reset()
			EventBus.getBus().post(createSearchAction())
			showStatus(null, reset = true)
		}
		subtitleView = root.findViewAndSetClickAction(R.id.tv_subtitle)
		// The bar starts hidden. Only BottomContainerHelper and showStatus change it afterwards.
		bottomParametersContainer?.visibility = View.GONE
		bottomContainerHelper = BottomContainerHelper(bottomParametersContainer)
		return root
	}

	inner class SearchAdapter : SearchAdapterBase() {
		private fun addRecentProfile(profile: UserProfile) {
			EventBus.getBus().post(AllSearchFragment.EventAddToRecent(profile))
		}

		/**
		 * This needs the fragment attached to an activity, or the !! throws while the adapter is
		 * created.
		 */
		init {
			addDelegate(ImportantSectionHeader(activity!!))
			addDelegate(RecommendationsSectionHeader(activity!!))
		}

		/**
		 * Unknown view types return null. Tapping a user in a user or profile-list row posts that
		 * profile to the recent list.
		 */
		override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
			return when (viewType) {
				typeUser() -> UserProfileHolder(this, parent) { user -> addRecentProfile(user) }
				typeProfileList() -> ProfileListHolder(parent) { user -> addRecentProfile(user) }
				typeLink() -> LinkViewHolder(parent)
				typeSuggest() -> SuggestTextHolder(parent)
				else -> null
			}
		}
	}

	class ImportantSectionHeader(context: Context) : DataListAdapter.ItemDelegate {
		private val label = context.getString(R.string.discover_search_important)

		override fun getItemType(): Int = SearchAdapterBase.typeSectionHeader()

		/**
		 * Only items whose view type is profile list count as this header's section. Non-list
		 * items count as false.
		 */
		override fun isSectionItem(item: Any?): Boolean {
			val searchItem = item as? SearchItem
			return searchItem?.let { it.getViewType() == SearchAdapterBase.typeProfileList() } ?: false
		}

		/**
		 * This delegate never reports two items as the same.
		 */
		override fun isSameItem(oldItem: Any?, newItem: Any?, oldItemPosition: Int, newItemPosition: Int) = false

		override fun createHeaderHolder(parent: ViewGroup): RecyclerView.ViewHolder = HeaderHolder(parent, layoutId = R.layout.search_header_holder)

		override fun bindHeaderHolder(holder: RecyclerView.ViewHolder) = (holder as HeaderHolder).bind(label)

		override fun isFullSpan(item: Any?) = false
	}

	class RecommendationsSectionHeader(context: Context) : DataListAdapter.ItemDelegate {
		override fun isSectionItem(item: Any?) = false
		/**
		 * Returns true only when the old item is a profile list and the new item is a user. Items
		 * that are not list items give false.
		 */
		override fun isSameItem(oldItem: Any?, newItem: Any?, oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldC = oldItem as? SearchItem
			val newC = newItem as? SearchItem
			return oldC?.getViewType() == SearchAdapterBase.typeProfileList() && newC?.getViewType() == SearchAdapterBase.typeUser()
		}

		private val label = context.getString(R.string.discover_search_recommendations)

		override fun getItemType(): Int = SearchAdapterBase.typeSectionHeader()

		override fun createHeaderHolder(parent: ViewGroup): RecyclerView.ViewHolder = HeaderHolder(parent, layoutId = R.layout.search_header_holder)

		override fun bindHeaderHolder(holder: RecyclerView.ViewHolder) = (holder as HeaderHolder).bind(label)

		override fun isFullSpan(item: Any?) = false
	}

	private object FragmentErrorLogger : Consumer<Throwable> {
		override fun accept(t: Throwable) {
			L.e(t)
		}
	}
}
