/*
 * Shows a people search: text typed into the search view is debounced and becomes a paginated
 * users request that carries the access token from the fragment arguments, and results are
 * appended to an inner adapter whose user rows return a clicked profile as the fragment result.
 * Search parameters live in one mutable PeopleSearchParams object, kept in sync through EventBus
 * EventPeopleParamsUpdated events that the params dialog, the close button and back handling post.
 * Such an event can clear the list and reload it. Subscriptions tied to the fragment go through
 * addOnDestroy, while view-bound ones go into viewDisposables, which is cleared in onDestroyView.
 */
package com.vk.search.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import com.vk.api.search.UsersSearchRequest
import com.vk.common.list.ListItem as SearchItem
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.InputUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.view.AppBarShadowView
import com.vk.core.view.ModernSearchView
import com.vk.core.widget.PlaceholderController
import com.vk.dto.discover.search.SearchRestoreUserItem
import com.vk.extensions.findViewAndSetClickAction
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.BaseListAdapter
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBuilder
import com.vk.reactive.EventBus
import com.vk.search.PeopleSearchParams
import com.vk.search.SlidingDialog
import com.vk.search.holder.UserSearchHolder
import com.vk.search.view.PeopleSearchParamsView
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import com.renrero.next.utils.VoiceSearchUtils as VoiceSearchHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * PaginationHelper drives loading through this PageLoader: it calls reload or loadNext for an
 * observable page and passes that observable to onNewData, which subscribes to it.
 */
class SearchFragment : BaseFragment(), PaginationHelper.PageLoader<VKList<SearchItem>> {
    /**
     * A single instance that is changed in place by copyFrom and reset, never replaced; the params
     * dialog gets a copy instead.
     */
    private val searchParams = PeopleSearchParams()
    /**
     * The query last applied; updateQuery compares against it so the same text does not reload the
     * list.
     */
    private var query = ""
    private var paginatedView: RecyclerPaginatedView? = null
    private var searchView: ModernSearchView? = null

    /** bottom search parameters container */
    private var bottomParametersContainer: View? = null

    /** subtitle (list of search parameters) */
    private var subtitleView: TextView? = null

    /** button to reset the search parameters */
    private var closeButton: View? = null

    private var placeholderView: PlaceholderController? = null

    /**
     * Assigned in onCreateView; onNewData and the onCreate event handler use it, so they need the
     * view to have been created.
     */
    private lateinit var adapter: SearchAdapter
    private var paginator: PaginationHelper? = null
    /**
     * Holds only the most recent page subscription, so updateQuery can dispose it and a late
     * response for an old query is not appended.
     */
    private var searchSubscription: Disposable? = null
    private val viewDisposables = CompositeDisposable()
    private var shadowLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Read in onCreate from the arguments set by Builder, falling back to an empty string.
     */
    private lateinit var accessToken: String

    fun getPageSize() = 48

    /**
     * Hands the disposable to BaseFragment's addOnDestroy, unlike addToView, whose disposables are
     * cleared whenever the view is destroyed.
     */
    private fun Disposable.addTo() = addOnDestroy(this)

    private fun Disposable.addToView() = viewDisposables.add(this)

    /**
     * Builds the request from the current query, the given offset, the helper's page size and the
     * shared params, then attaches the access token through setCaptcha.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<SearchItem>> {
        val request = UsersSearchRequest(query, offset, helper.pageSize, searchParams)
        return request.setCaptcha(accessToken, null).observe()
    }

    override fun reload(helper: PaginationHelper, isManual: Boolean): Observable<VKList<SearchItem>> {
        // A reload always restarts from offset 0 with the same query and params.
        return loadNext(0, helper)
    }

    /**
     * isFromList scrolls to the top before appending; the total is passed to the helper so it
     * knows how far paging can go. Errors are only logged.
     */
    override fun onNewData(observable: Observable<VKList<SearchItem>>, isFromList: Boolean, helper: PaginationHelper) {
        searchSubscription = observable.subscribe({
            if (isFromList) {
                scrollToTop()
            }
            adapter.addAll(it)
            helper.setTotalCount(it.total)
        }) { e -> L.e(e) }.addTo()
    }

    /**
     * Returns true to consume the back press in two cases: params are non-default, or the text
     * query is non-empty; otherwise the activity handles it.
     */
    override fun onBackPressed(): Boolean {
        val isDefaultParams = searchParams.isDefault()

        // if search parameters have been assigned, we'll reset them
        if (!isDefaultParams) {
            searchParams.reset()

            // a non-empty text query is cleared as well
            if (searchView?.query?.isNotEmpty() == true) {
                searchView?.query = ""
                EventBus.getBus().post(PeopleSearchParamsView.EventPeopleParamsUpdated(searchParams, false))
            } else {
                EventBus.getBus().post(PeopleSearchParamsView.EventPeopleParamsUpdated(searchParams, true))
            }
            return true
        }

        // in case text query is not empty and there's no parameters - just clear text query
        if (searchView?.query?.isNotEmpty() == true) {
            searchView?.query = ""
            return true
        }

        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only non-empty recognized text replaces the search view's query.
        VoiceSearchHelper.parseResult(requestCode, resultCode, data)?.let {
            if (it.isNotEmpty()) {
                searchView?.query = it
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double bang throws if the fragment was created without arguments, so it must be
        // opened through Builder.
        accessToken = arguments!!.getString(ACCESS_TOKEN_KEY, "")
        // Lives until the fragment is destroyed: it copies the posted params into the shared
        // object, refreshes the subtitle and bottom bar, and clears and reloads only when the
        // event asks for it.
        EventBus.getBus().toObservable().filter { it is PeopleSearchParamsView.EventPeopleParamsUpdated }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            val event = it as PeopleSearchParamsView.EventPeopleParamsUpdated
            searchParams.copyFrom(event.params)
            // show updated subtitle and control buttons (close or params)
            showLoadState(searchParams.buildTitle(), searchParams.isDefault())
            if (event.shouldReload) {
                adapter.clear()
                paginator?.reload()
            }
        }.addTo()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recover_search, parent, false)

        // Weak references keep the layout listener from holding the views; on every global layout
        // the shadow is pointed at the app bar again.
        val appBarLayout = WeakReference(view.findViewAndSetClickAction<View>(R.id.app_bar_layout))
        val shadowView = WeakReference(view.findViewAndSetClickAction<AppBarShadowView>(R.id.shadow))
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() = shadowView.get()?.setScrollTarget(appBarLayout.get()) ?: Unit
        }
        shadowLayoutListener = layoutListener
        appBarLayout.get()?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        // init list view with recycler
        paginatedView = view.findViewAndSetClickAction(R.id.rv_search)
        val recyclerPaginatedView = paginatedView!!
        recyclerPaginatedView.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        adapter = SearchAdapter()
        recyclerPaginatedView.setAdapter(adapter)
        // An 8dp vertical padding with clipToPadding off lets rows scroll through the padded area;
        // showLoadState later changes the bottom padding.
        recyclerPaginatedView.recyclerView.setPadding(0, Screen.dp(8), 0, Screen.dp(8))
        recyclerPaginatedView.recyclerView?.clipToPadding = false
        recyclerPaginatedView.recyclerView?.addOnScrollListener(ScrollListener())
        // The page size given here is the one loadNext reads from helper.pageSize.
        paginator = PaginationHelper.builder(this).setPageSize(30)
                .bind(recyclerPaginatedView)

        // init search view
        searchView = view.findViewAndSetClickAction(R.id.search)
        val searchView = this.searchView!!
        // The second flag marks whether non-default params are active.
        searchView.setParamsState(true, !searchParams.isDefault())
        // The first action goes back through the activity; the second starts voice recognition, or
        // shows a toast when it is unavailable.
        searchView.setActions({ activity?.onBackPressed() }, {
            if (VoiceSearchHelper.isAvailable()) {
                VoiceSearchHelper.startRecognition(this)
            } else {
                ToastUtils.showToast(R.string.voice_search_unavailable)
            }
        })
        searchView.setParamsClickListener {
            showParamsDialog()
        }
        // Debouncing by 200 ms avoids a reload per keystroke; results are moved to the main thread
        // because updateQuery touches the adapter and the paginator.
        searchView.queryChangeEvents()
                .debounce(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.text().toString() }
                .subscribe { query ->
                    updateQuery(query)
                }
                .addToView()

        // subscribe to event of hiding keyboard
        EventBus.getBus().toObservable().filter { it is EventHideKeyboard }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    searchView.hideKeyboard()
                }.addToView()

        // subscribe to updates for search params
        EventBus.getBus().toObservable().filter { it is PeopleSearchParamsView.EventPeopleParamsUpdated }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    searchParams.copyFrom((it as PeopleSearchParamsView.EventPeopleParamsUpdated).params)
                    searchView.setParamsState(true, !searchParams.isDefault())
                }.addToView()

        // init bottom container: parameters
        bottomParametersContainer = view.findViewAndSetClickAction(R.id.ll_bottom_parameters_container) { showParamsDialog() }

        // Resets params and posts with shouldReload true, so the onCreate handler copies the
        // default params and reloads; showLoadState then puts the bottom bar back into the default
        // state.
        closeButton = view.findViewAndSetClickAction(R.id.iv_close) {
            searchParams.reset()
            EventBus.getBus().post(PeopleSearchParamsView.EventPeopleParamsUpdated(searchParams, true))
            showLoadState(null, true)
        }

        subtitleView = view.findViewAndSetClickAction(R.id.tv_subtitle)

        // handle content visibility with a PlaceholderController
        bottomParametersContainer?.visibility = View.GONE
        placeholderView = PlaceholderController(bottomParametersContainer)

        InputUtils.setAdjustNothing(activity)

        return view
    }

    override fun onDestroyView() {
        // clear rather than dispose leaves the composite usable when the view is created again.
        viewDisposables.clear()
        shadowLayoutListener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        shadowLayoutListener = null
        searchView = null
        super.onDestroyView()
    }

    /**
     * The profile goes into the result intent under ARG_USER_PROFILE with RESULT_OK.
     */
    private fun handleUserProfileClick(profile: UserProfile) = Intent().putExtra(ARG_USER_PROFILE, profile).let {
        setResult(Activity.RESULT_OK, it)
    }

    /**
     * Default params mean a loading placeholder and 8dp bottom padding. Otherwise the subtitle
     * gets the text, content is shown, and the bottom padding grows to 64dp to leave room under
     * the last rows.
     */
    private fun showLoadState(text: String?, isDefault: Boolean) {
        if (isDefault) {
            placeholderView?.setLoading(true)
            paginatedView?.recyclerView?.setPadding(0, Screen.dp(8), 0, Screen.dp(8))
        } else {
            subtitleView?.text = text
            placeholderView?.showContent()
            paginatedView?.recyclerView?.setPadding(0, Screen.dp(8), 0, Screen.dp(64))
        }
    }

    /** updates query string (whenever changes), clears previous list */
    private fun updateQuery(newQuery: String) {
        // Equal text is a no-op; new text clears the list, drops the pending page and restarts
        // from offset 0.
        if (query != newQuery) {
            query = newQuery
            adapter.clear()
            searchSubscription?.dispose()
            paginator?.reload()
        }
    }

    /** scroll to top of the list (used when the data reloaded with new api call) */
    private fun scrollToTop() {
        paginatedView?.recyclerView?.scrollToPosition(0)
    }

    private fun showParamsDialog() {
        searchView?.hideKeyboard()
        // The dialog edits a copy, so changes reach searchParams only through the update event.
        val view = PeopleSearchParamsView(searchParams.copy(), activity!!)
        SlidingDialog(activity!!, view).show()
    }

    private inner class SearchAdapter : BaseListAdapter<SearchItem, RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int) = getItem(position).getViewType()

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder,
                                      position: Int) {
            if (holder is UserSearchHolder) {
                // The cast requires every item shown by a UserSearchHolder to be a
                // SearchRestoreUserItem.
                holder.bindItem((getItem(position) as SearchRestoreUserItem).user)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup,
                                        viewType: Int): RecyclerView.ViewHolder {
            // Only view type 0 is supported; any other type returned by an item throws.
            return when (viewType) {
                0 -> UserSearchHolder(parent) { user -> handleUserProfileClick(user) }
                else -> throw IllegalStateException("Unsupported view type")
            }
        }
    }

    class Holder

    /**
     * Stores the token under the key that onCreate reads back.
     */
    class Builder(accessToken: String) : NavigationBuilder(SearchFragment::class.java) {
        init {
            args.putString(ACCESS_TOKEN_KEY, accessToken)
        }
    }

    companion object {
        private const val ARG_USER_PROFILE = "user_profile"

        private const val ACCESS_TOKEN_KEY = "access_token"
    }
}
