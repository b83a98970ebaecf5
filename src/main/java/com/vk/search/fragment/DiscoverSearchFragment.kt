/*
 * Runs a tabbed search screen: a ViewPager of five result fragments under a TabLayout, sharing one
 * search view on top. Typed text is debounced for 200 ms and pushed to every loaded tab that
 * implements SearchListener. EventBus messages set the query, hide the keyboard, open the filter
 * dialog or replace the people and groups filter params. The params objects are owned here, while
 * tabs and dialogs get copies and send changes back through the bus, after which updateSearchState
 * redraws the params button. Builder arguments are read in onCreate and applied on the first
 * onResume, and AppUseTime sections are opened and closed as tabs change and the screen pauses or
 * resumes.
 */
package com.vk.search.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.vk.common.view.tabs.SimpleTabSelectedListener
import com.vk.core.fragments.BaseFragment
import com.vk.core.fragments.BaseFragmentPagerAdapter
import com.vk.core.fragments.BaseFragment2 as FragmentImpl
import com.vk.core.fragments.FragmentManagerWrapper
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import com.vk.core.util.InputUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.core.view.AppBarShadowView
import com.vk.core.view.ModernSearchView
import com.vk.extensions.find
import com.vk.navigation.IntentConsumer
import com.vk.navigation.NavigationBuilder
import com.vk.reactive.EventBus
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent as TextChangeEvent
import com.vk.search.GroupsSearchParams
import com.vk.search.PeopleSearchParams
import com.vk.search.SearchListener
import com.vk.search.SlidingDialog
import com.vk.search.fragment.SearchEvents.EventSetSearchQuery
import com.vk.search.view.GroupsSearchParamsView
import com.vk.search.view.PeopleSearchParamsView
import com.vk.stats.AppUseTime
import com.renrero.next.R
import com.renrero.next.utils.VoiceSearchUtils as VoiceInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class DiscoverSearchFragment : BaseFragment(), IntentConsumer {
    /**
     * Marker event types with no data: posting a DiscoverSearchTabsMarker on the EventBus hides
     * the keyboard, and posting a DiscoverSearchStateMarker opens the current tab's params dialog.
     */
    class DiscoverSearchTabsMarker
    class DiscoverSearchStateMarker

    /**
     * Index of the tab whose AppUseTime section switchTab last opened; while null, switchTab has
     * nothing to close.
     */
    private var currentTab: Int? = null
    /**
     * Both come from the fragment arguments; startTab is -1 when arguments exist without a tab,
     * and null when there are no arguments at all.
     */
    private var startQuery: String? = null
    private var startTab: Int? = null
    private var pagerAdapter: TabsAdapter? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var appBarShadow: AppBarShadowView? = null
    private var searchView: ModernSearchView? = null
    private var shadowLayoutListener: ShadowLayoutListener? = null
    /**
     * Separates the first onResume, which applies the start tab and query, from later ones that
     * only reopen the current tab's section.
     */
    private var firstResume = true
    /**
     * Filter state for the people and groups tabs. Factories hand out copies, and updates come
     * back through copyFrom, so these instances never change identity.
     */
    private val peopleParams = PeopleSearchParams()
    private val groupsParams = GroupsSearchParams()
    private val paramsDrawable = ContextUtils.getDrawable(AppContextHolder.context, R.drawable.ic_mention_24)

    /**
     * Builds pages from the tabs list and keeps the live fragment for each position in fragments,
     * so queries and reselects can reach it. A slot is null before instantiateItem and after
     * destroyItem.
     */
    private inner class TabsAdapter(private val context: Context, fm: FragmentManagerWrapper) : BaseFragmentPagerAdapter(fm) {
        private val fragments: Array<FragmentImpl?> = arrayOfNulls(tabs.size)

        // Positions outside the tabs list fall back to the all tab through getTabInfoAt; the
        // people and groups factories copy the current params here.
        override fun getItem(position: Int): FragmentImpl {
            val tabInfo = getTabInfoAt(position)
            val fragment = tabInfo.newFragment()

            if (fragment.arguments == null) fragment.arguments = Bundle()
            fragment.arguments?.run {
                // The new tab starts with the query currently typed in the search view
                val query = searchView?.query
                // Only a non-empty query is added, and putAll merges it, so flags set by the
                // factory, like the news tab's show_trends, stay in place.
                val queryArgs = Bundle()
                if (!query.isNullOrEmpty()) {
                    queryArgs.putString("query", query)
                }
                putAll(queryArgs)
            }
            return fragment
        }

        fun propagateQuery(query: String?) {
            // Null slots and tabs without SearchListener are skipped, and a null query sends
            // nothing.
            for (fragment in fragments) {
                if (fragment is SearchListener) {
                    query?.let { fragment.setQuery(it) }
                }
            }
        }

        // Lets the page at this position react to its tab being tapped again; an empty slot or a
        // non-SearchListener page does nothing.
        fun refreshTab(position: Int) {
            val fragment = fragments[position]
            if (fragment is SearchListener) {
                fragment.onTabReselected()
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Clearing the slot before the base class removes the page keeps propagateQuery and
            // refreshTab from reaching a destroyed fragment.
            fragments[position] = null
            super.destroyItem(container, position, obj)
        }

        override fun getCount() = tabs.size

        override fun getPageTitle(position: Int): CharSequence? {
            return context.getString(tabs[position].tabTitle)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Stores whatever fragment the base adapter returns for this position, not only the
            // ones getItem creates.
            val fragment = super.instantiateItem(container, position) as FragmentImpl
            fragments[position] = fragment
            return fragment
        }
    }

    /**
     * Handles debounced search text: it first redraws the params button for the visible page,
     * whose state on tab 0 depends on a leading @, then sends the text to the tabs.
     */
    private class QueryChangeObserver(private val fragment: DiscoverSearchFragment) : Consumer<Any> {
        override fun accept(event: Any) {
            // The cast relies on queryChangeEvents emitting only TextViewTextChangeEvent.
            event as TextChangeEvent
            fragment.updateSearchState(fragment.viewPager?.currentItem ?: 0)
            fragment.pagerAdapter?.propagateQuery(event.text().toString())
        }
    }

    private class ParamsDialogObserver(private val fragment: DiscoverSearchFragment) : Consumer<Any> {
        override fun accept(event: Any) {
            fragment.showParamsDialog()
        }
    }

    private class SearchKeyboardHideObserver(private val fragment: DiscoverSearchFragment) : Consumer<Any> {
        override fun accept(event: Any) {
            fragment.searchView?.hideKeyboard()
        }
    }

    private class SearchQuerySetObserver(private val fragment: DiscoverSearchFragment) : Consumer<Any> {
        override fun accept(event: Any) {
            fragment.searchView?.query = (event as EventSetSearchQuery).query
        }
    }

    private class PeopleParamsObserver(private val fragment: DiscoverSearchFragment) : Consumer<Any> {
        override fun accept(event: Any) {
            // copyFrom updates the shared instance in place, so later fragments and dialogs built
            // from the tabs factories copy the new values.
            fragment.peopleParams.copyFrom((event as PeopleSearchParamsView.EventPeopleParamsUpdated).params)
            fragment.updateSearchState(fragment.viewPager?.currentItem ?: 0)
        }
    }

    private class GroupsParamsObserver(private val fragment: DiscoverSearchFragment) : Consumer<Any> {
        override fun accept(event: Any) {
            fragment.groupsParams.copyFrom((event as GroupsSearchParamsView.EventGroupsParamsUpdated).params)
            fragment.updateSearchState(fragment.viewPager?.currentItem ?: 0)
        }
    }

    /**
     * A null or out-of-range position gives the all tab's section.
     */
    private fun getTabSection(position: Int?): AppUseTime.Section {
        return getTabInfoAt(position).section
    }

    /**
     * Rebinds the shadow to the app bar after each layout pass. The weak references do not keep
     * the views alive, and a cleared app bar reference passes null to bindTo.
     */
    private class ShadowLayoutListener(private val shadowRef: WeakReference<AppBarShadowView>, private val appBarRef: WeakReference<View>) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            shadowRef.get()?.bindTo(appBarRef.get())
        }
    }

    // Tab 0 is "all", 1 people, 2 communities, 3 music, 4 news
    private fun updateSearchState(tab: Int) {
        if (tab == 0) {
            paramsDrawable?.let { searchView?.setParamsDrawable(it) }
        } else {
            searchView?.clearParamsDrawable()
        }
        // Example: on tab 0 the button shows for "cats" but not for "@cats" or a null query; on
        // tabs 1 and 2 it shows; on tabs 3 and 4 it does not.
        val showParams = if (tab == 0) {
            val query = searchView?.query
            query != null && !query.startsWith("@")
        } else {
            tab <= 2
        }
        // Filters count as applied on tabs 0 and 1 when peopleParams differ from default, and on
        // tabs 2 and 3 when groupsParams do. For example, non-default groups params on tab 2 give
        // setParamsState(true, true).
        val appliedFilters = (tab == 0 || tab == 1) && !peopleParams.isDefault() || (tab == 2 || tab == 3) && !groupsParams.isDefault()
        searchView?.setParamsState(showParams, appliedFilters)
    }

    val searchSection: Int
        get() = 48

    /**
     * Applies the query and tab from a new navigation to the screen that is already open. An
     * intent without a fragment entry or arguments is ignored, and a missing tab reads as -1, so
     * nothing switches.
     */
    override fun onNewIntent(intent: Intent?) {
        val fragmentEntry = NavigationBuilder.getFragmentEntry(intent?.extras)
        val args = fragmentEntry?.arguments ?: return
        args.getString("query")?.let {
            searchView?.query = it
        }
        val tab = args.getInt("tab", -1)
        if (tab >= 0) {
            // The animated switch fires onPageSelected when the page changes, which redraws the
            // button and moves the AppUseTime section.
            viewPager?.setCurrentItem(tab, true)
        }
    }

    /**
     * One tab: its AppUseTime section, a title resource, a fragment factory and an optional filter
     * dialog factory, which returns null by default.
     */
    private data class TabInfo(
            val section: AppUseTime.Section,
            @StringRes val tabTitle: Int,
            val newFragment: () -> FragmentImpl,
            val newPramsDialog: (Activity) -> SlidingDialog? = { null }
    )

    /**
     * Also the fallback for any null or out-of-range position in getTabInfoAt.
     */
    private val defaultTab = TabInfo(AppUseTime.Section.search_all, R.string.discover_search_all, { AllSearchFragment() })
    /**
     * List order fixes the tab indexes used by Builder, updateSearchState and onBackPressed. The
     * lambdas read peopleParams and groupsParams only when invoked, so each fragment or dialog
     * gets the params as they are at that moment.
     */
    private val tabs = listOf(
            defaultTab,
            TabInfo(
                    AppUseTime.Section.search_people,
                    R.string.discover_search_people,
                    { PeopleSearchFragment(peopleParams.copy()) },
                    { activity -> SlidingDialog(activity, PeopleSearchParamsView(peopleParams.copy(), activity)) }
            ),
            TabInfo(
                    AppUseTime.Section.search_groups,
                    R.string.discover_search_communities,
                    { GroupsSearchFragment(groupsParams.copy()) },
                    { activity -> SlidingDialog(activity, GroupsSearchParamsView(groupsParams.copy(), activity)) }
            ),
            TabInfo(AppUseTime.Section.search_music, R.string.discover_search_music, { MusicSearchFragment() }),
            TabInfo(AppUseTime.Section.search_news, R.string.discover_search_news, {
                NewsSearchFragment().apply {
                    // getItem later merges the query into these same arguments.
                    arguments = Bundle().apply { putBoolean("show_trends", true) }
                }
            })
    )

    private fun getTabInfoAt(position: Int?): TabInfo {
        // Example: getTabInfoAt(5), getTabInfoAt(-1) and getTabInfoAt(null) all return defaultTab.
        return if (position == null || position < 0 || position >= tabs.size) defaultTab else tabs[position]
    }

    private fun switchTab(newTab: Int) {
        // The previous tab's section is closed before the new one opens, so each change of tab
        // pairs one close with one open.
        currentTab?.let { AppUseTime.closeSection(getTabSection(it)) }
        AppUseTime.openSection(getTabSection(newTab))
        currentTab = newTab
    }

    private fun showParamsDialog() {
        searchView?.hideKeyboard()
        viewPager?.apply {
            // Only the people and groups tabs have a dialog factory; on other tabs the default
            // gives null and nothing is shown. The dialog edits a copy and reports back through
            // the bus events.
            getTabInfoAt(currentItem).newPramsDialog(activity!!)?.show()
        }
    }

    /**
     * Back first resets non-default filters on the visible people or groups tab, then clears a
     * non-empty query, and returns false only when neither applies, so the host handles back. The
     * posted event's flag is false when the query was cleared as well, and true when it was
     * already empty. The event also reaches this fragment's own params observer, which redraws the
     * button.
     */
    override fun onBackPressed(): Boolean {
        if (!peopleParams.isDefault() && viewPager?.currentItem == 1) {
            peopleParams.reset()
            if (!searchView?.query.isNullOrEmpty()) {
                searchView?.query = ""
                EventBus.getBus().post(PeopleSearchParamsView.EventPeopleParamsUpdated(peopleParams, false))
            } else {
                EventBus.getBus().post(PeopleSearchParamsView.EventPeopleParamsUpdated(peopleParams, true))
            }
            return true
        } else if (!groupsParams.isDefault() && viewPager?.currentItem == 2) {
            groupsParams.reset()
            if (!searchView?.query.isNullOrEmpty()) {
                searchView?.query = ""
                EventBus.getBus().post(GroupsSearchParamsView.EventGroupsParamsUpdated(groupsParams, false))
            } else {
                EventBus.getBus().post(GroupsSearchParamsView.EventGroupsParamsUpdated(groupsParams, true))
            }
            return true
        } else if (!searchView?.query.isNullOrEmpty()) {
            searchView?.query = ""
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A non-empty recognition result replaces the search text; null or empty results leave it
        // unchanged.
        VoiceInput.parseResult(requestCode, resultCode, data)?.let {
            if (it.isNotEmpty()) {
                searchView?.query = it
            }
        }
    }

    /**
     * Fills the arguments read in onCreate and onResume. Tab numbers are 1 for people, 2 for
     * communities and 4 for news. A null query adds nothing, leaving startQuery null, so the
     * keyboard or voice input opens on start.
     */
    class Builder : NavigationBuilder(DiscoverSearchFragment::class.java) {

        fun setQuery(query: String?): Builder {
            if (query != null) {
                args.putString("query", query)
            }
            return this
        }

        fun setStartVoiceSearch(): Builder {
            args.putBoolean("start_voice_search", true)
            return this
        }

        fun setPeopleTab(): Builder {
            args.putInt("tab", 1)
            return this
        }

        /** Opens the communities tab, whose empty query lists the recommended communities. */
        fun setGroupsTab(): Builder {
            args.putInt("tab", 2)
            return this
        }

        fun setNewsTab(): Builder {
            args.putInt("tab", 4)
            return this
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read once here, but applied on the first onResume, when the pager exists.
        startQuery = arguments?.getString("query")
        startTab = arguments?.getInt("tab", -1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.discover_search_view, container, false)

        val appBarLayout = view.find<View>(R.id.app_bar_layout)
        val appBarRef = WeakReference(appBarLayout)
        val shadowRef = WeakReference(view.find<AppBarShadowView>(R.id.shadow))
        val layoutListener = ShadowLayoutListener(shadowRef, appBarRef)
        // Kept in a field so onDestroyView can remove the listener and drop it.
        shadowLayoutListener = layoutListener
        appBarLayout.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        viewPager = view.find(R.id.viewpager)
        pagerAdapter = TabsAdapter(activity!!, fragmentManagerWrapper())
        // With the limit equal to the tab count, swiping never destroys loaded pages, so they keep
        // their results and keep receiving propagated queries.
        viewPager?.offscreenPageLimit = tabs.size
        viewPager?.adapter = pagerAdapter
        viewPager?.pageMargin = Screen.dp(10)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateSearchState(position)
                switchTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        tabLayout = view.find(R.id.tabs)
        tabLayout?.let {
            it.setupWithViewPager(viewPager)
            it.addOnTabSelectedListener(object : SimpleTabSelectedListener() {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    pagerAdapter?.refreshTab(tab?.position ?: -1)
                }
            })
        }

        appBarShadow = view.find(R.id.shadow)
        searchView = view.find(R.id.search)
        searchView?.apply {
            // Moves the bottom padding out of both the fixed height and the padding, so the
            // content keeps its size.
            layoutParams.height = layoutParams.height - paddingBottom
            setPadding(paddingLeft, paddingTop, paddingRight, 0)
            // The first action works as back; the second starts voice input, or shows a toast when
            // voice input is unavailable.
            setActions({ activity?.onBackPressed() }, {
                if (VoiceInput.isAvailable()) {
                    VoiceInput.startRecognition(this@DiscoverSearchFragment)
                } else {
                    ToastUtils.showToast(R.string.voice_search_unavailable)
                }
            })

            setParamsClickListener {
                if (viewPager?.currentItem == 0) {
                    // On the "all" tab the params button turns the query into a mention search
                    val query = searchView?.query
                    // Example: "cats" becomes "@cats" and the keyboard opens; a query that already
                    // contains @ is left as it is.
                    if (query != null && !query.contains("@")) {
                        searchView?.query = "@" + (searchView?.query ?: "")
                    }
                    searchView?.showKeyboard()
                } else {
                    showParamsDialog()
                }
            }
        }

        // Draws the params button for the start tab before onResume moves the pager there; a null
        // or -1 start tab means tab 0.
        val tab = if (startTab == null || startTab == -1) 0 else startTab!!
        updateSearchState(tab)

        // Debouncing turns a burst of keystrokes into one update 200 ms after typing stops, and
        // observeOn returns it to the main thread for view work.
        addOnDestroy(searchView!!.queryChangeEvents()
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(QueryChangeObserver(this))
        )

        // Each bus subscription filters one event type, so the matching observer's cast holds.
        addOnDestroy(EventBus.getBus().toObservable()
                .filter(Predicate<Any> { it is DiscoverSearchTabsMarker })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchKeyboardHideObserver(this))
        )

        addOnDestroy(EventBus.getBus().toObservable()
                .filter(Predicate<Any> { it is EventSetSearchQuery })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchQuerySetObserver(this))
        )

        addOnDestroy(EventBus.getBus().toObservable()
                .filter(Predicate<Any> { it is PeopleSearchParamsView.EventPeopleParamsUpdated })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PeopleParamsObserver(this))
        )

        addOnDestroy(EventBus.getBus().toObservable()
                .filter(Predicate<Any> { it is GroupsSearchParamsView.EventGroupsParamsUpdated })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GroupsParamsObserver(this))
        )

        addOnDestroy(EventBus.getBus().toObservable()
                .filter(Predicate<Any> { it is DiscoverSearchStateMarker })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ParamsDialogObserver(this))
        )

        return view
    }

    override fun onDestroyView() {
        shadowLayoutListener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        shadowLayoutListener = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        InputUtils.hideKeyboard(activity)
        // Closes the visible tab's section, and onResume reopens it, so pause and resume stay
        // paired.
        AppUseTime.closeSection(getTabSection(viewPager?.currentItem))
    }

    override fun onResume() {
        super.onResume()

        if (firstResume) {
            firstResume = false

            // A non-negative start tab moves the pager without animation and leaves the section to
            // onPageSelected. A start tab of -1 opens the section directly, and getTabSection(-1)
            // falls back to the all tab. With no arguments, tab 0's section is opened.
            post2 {
                startTab?.let {
                    if (it >= 0) {
                        viewPager?.setCurrentItem(it, false)
                    } else {
                        AppUseTime.openSection(getTabSection(it))
                        currentTab = 0
                    }
                }

                if (startTab == null) {
                    AppUseTime.openSection(getTabSection(0))
                    currentTab = 0
                }
            }

            // Without a start query, voice input starts after 500 ms if it was requested and is
            // available, and otherwise the keyboard opens. A start query is put straight into the
            // search view instead.
            if (startQuery == null) {
                postDelayed({
                    if (arguments?.getBoolean("start_voice_search") == true && VoiceInput.isAvailable()) {
                        VoiceInput.startRecognition(this@DiscoverSearchFragment)
                    } else {
                        searchView?.showKeyboard()
                    }
                }, 500L)
            } else {
                searchView?.query = startQuery!!
            }
        } else {
            // Later resumes only reopen the section that onPause closed.
            AppUseTime.openSection(getTabSection(viewPager?.currentItem))
        }
    }
}
