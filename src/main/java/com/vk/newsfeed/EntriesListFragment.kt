/*
 * A base fragment that shows a paginated RecyclerView whose adapter, scrolling, state and
 * lifecycle reactions are handled by a presenter that subclasses supply. onCreate builds the
 * presenter. onCreateView inflates the layout and sets up the list with the presenter's adapter.
 * onViewCreated wires the toolbar and scroll callbacks, then lets the presenter restore state from
 * the arguments. The toolbar, paginated view, divider decoration and saved item animator are
 * shared fields. The toolbar and paginated view live only between onCreateView and onDestroyView.
 */
package com.vk.newsfeed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import com.vk.core.fragments.BaseFragment
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.InputUtils
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.findViewNoClick
import com.vk.im.ui.utils.recycler.DialogMembersRecycledPool
import com.vk.lists.BaseListAdapter
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.ActivityLauncher
import com.vk.navigation.NavigationHost2
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.holders.NewsEntryHolder
import com.renrero.next.R
import com.renrero.next.attachments.MarketAttachment
import com.renrero.next.fragments.market.GoodFragment
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.utils.L
import com.renrero.next.ViewUtils
import com.renrero.next.helpers.FragmentHelper
import me.brasavel.appkit.views.UsableRecyclerView
import java.lang.ref.WeakReference

abstract class EntriesListFragment : BaseFragment(), NewsfeedContract.NewsfeedListView, ActivityLauncher {

    /**
     * Null until onCreate runs createPresenter. Calling showError before that throws, because it
     * dereferences this field with !!.
     */
    private var listPresenter: NewsfeedContract.NewsfeedView? = null
    abstract protected fun createPresenter(): NewsfeedContract.NewsfeedView

    private var toolbar: Toolbar? = null

    private var paginatedView: RecyclerPaginatedView? = null

    /**
     * Set only through setHasOptionsMenu. It decides whether updateOptionsMenu inflates a menu
     * into the toolbar, or only clears it.
     */
    private var optionsMenuEnabled = false

    /**
     * Decoration returned by attachItemDecoration. onConfigurationChanged replaces it, so holders
     * of an old reference may point at a stale decoration.
     */
    private var listHelper: DividerItemDecoration? = null

    /**
     * The recycler's original animator, saved in onCreateView before the recycler's animator is
     * set to null, so enableItemAnimations(true) can put it back.
     */
    private var itemAnimator: RecyclerView.ItemAnimator? = null

    /**
     * Drives divider drawing through setDrawDividers. onConfigurationChanged applies it again to
     * the new decoration.
     */
    private var animationsEnabled = true

    /**
     * Any throwable from removeAndRecycleViewAt is caught and not rethrown. The fragment's root
     * view then loses focus and the keyboard is hidden. The weak reference lets the fragment be
     * collected while this manager still exists.
     */
    class FocusableLinearLayoutManager(context: Context?, fragment: BaseFragment2) : LinearLayoutManager(context) {

        private val fragmentRef = WeakReference(fragment)

        override fun removeAndRecycleViewAt(index: Int, recycler: RecyclerView.Recycler) {
            try {
                super.removeAndRecycleViewAt(index, recycler)
            } catch (e: Throwable) {
                // если возникает эта ошибка, то просто скрываем клавиатуру
                fragmentRef.get()?.view?.let {
                    InputUtils.hideKeyboard(it)
                    it.clearFocus()
                }
            }
        }
    }

    /**
     * Grid form of the same guard, with spanCount columns. It has the same catch-all and the same
     * keyboard and focus handling.
     */
    class FocusableGridLayoutManager(context: Context, fragment: BaseFragment2, spanCount: Int) : GridLayoutManager(context, spanCount) {

        private val fragmentRef = WeakReference(fragment)

        override fun removeAndRecycleViewAt(index: Int, recycler: RecyclerView.Recycler) {
            try {
                super.removeAndRecycleViewAt(index, recycler)
            } catch (e: Throwable) {
                // если возникает эта ошибка, то просто скрываем клавиатуру
                fragmentRef.get()?.view?.let {
                    InputUtils.hideKeyboard(it)
                    it.clearFocus()
                }
            }

        }
    }

    /**
     * Returns the presenter's adapter cast to BaseListAdapter. onCreateView passes this adapter to
     * the paginated view.
     */
    open fun showError(): RecyclerView.Adapter<*> {
        return listPresenter!!.adapter as BaseListAdapter<*, RecyclerView.ViewHolder>
    }

    /**
     * The default is a vertical FocusableLinearLayoutManager. Subclasses may return another
     * manager, for example FocusableGridLayoutManager.
     */
    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        val manager = FocusableLinearLayoutManager(activity, this@EntriesListFragment)
        manager.orientation = LinearLayoutManager.VERTICAL
        return manager
    }

    /**
     * Returns the current divider decoration, which is null before onCreateView.
     */
    protected fun showLoading(): DividerItemDecoration? {
        return this@EntriesListFragment.listHelper
    }

    /**
     * With no toolbar this does nothing. Otherwise it clears the toolbar menu and inflates it
     * again only when the options menu is enabled. Errors are logged, not rethrown.
     */
    private fun updateOptionsMenu() {
        try {
            if (toolbar == null) {
                return
            }
            toolbar?.menu?.clear()

            if (optionsMenuEnabled) {
                onCreateOptionsMenu(toolbar?.menu, activity?.menuInflater)
            }
        } catch (e: Throwable) {
            L.d(e)
        }

    }

    /**
     * With a toolbar the menu is rebuilt in place. Without one, the activity's options menu is
     * invalidated instead.
     */
    fun refreshOptionsMenu() {
        if (toolbar != null) {
            updateOptionsMenu()
        } else {
            activity?.invalidateOptionsMenu()
        }
    }

    override fun getFragment(): BaseFragment2 {
        return this@EntriesListFragment
    }

    override fun getHostActivity(): Activity? {
        return activity
    }

    override fun getRecyclerView(): RecyclerView? {
        return paginatedView?.recyclerView
    }

    fun getPaginatedListView(): RecyclerPaginatedView? {
        return paginatedView
    }

    override fun onReselected() {
        super.onReselected()
        listPresenter?.scrollToTop()
    }

    override fun getPaginatedView(): RecyclerPaginatedView? {
        return paginatedView
    }

    /**
     * On API 19 and below a fixed value is returned. On API 20 and above the base class's color is
     * used.
     */
    override fun getStatusBarColor(): Int {
        return Build.VERSION.SDK_INT.let {
            if (it > 19) super.getStatusBarColor() else 48
        }
    }

    /**
     * Content counts as visible only while the fragment is neither hidden nor stopped.
     */
    override fun isContentVisible(): Boolean {
        return !isHidden && !isStopped
    }

    /**
     * onCreateView looks up R.id.toolbar and R.id.rpb_list in the view returned here.
     */
    protected open fun inflateView(inflater: LayoutInflater, group: ViewGroup?): View {
        return inflater.inflate(R.layout.news_entries_fragment, group, false)
    }

    /**
     * Computes the highlight bounds for a tapped child. For a NewsEntryHolder the rectangle covers
     * the run of visible children that share its rootEntry. For example, with children whose
     * entries are A,B,B,B,C and a tap on a B, top is child 1's top. At i=4 the entry differs, so
     * bottom is child 3's bottom.
     */
    override fun getSelectorBounds(view: View, rect: Rect) {
        paginatedView?.let {
            it.recyclerView?.let {
                val holder = it.getChildViewHolder(view)
                if (holder !is NewsEntryHolder<*>) {
                    rect.set(view.left, view.top, view.right, view.bottom)
                    return
                }
                rect.left = view.left
                rect.right = view.right
                val rootEntry = holder.rootEntry
                val N = it.childCount
                var isTop = false
                for (i in 0..N - 1) {
                    val v = it.getChildAt(i) ?: break
                    // Children whose holders are not news entries are skipped without ending the
                    // run.
                    val childHolder = it.getChildViewHolder(v) as? NewsEntryHolder<*> ?: continue
                    val holderRootEntry = childHolder.rootEntry
                    if (!isTop && rootEntry == holderRootEntry) {
                        // Here is top
                        rect.top = v.top
                        isTop = true
                    } else if (isTop && rootEntry != holderRootEntry) {
                        rect.bottom = it.getChildAt(i - 1).bottom
                        return
                    }
                }
                if (isTop) {// End loop without break (out of views is scroller bottom)
                    // The run reaches the last visible child, so bottom is clamped to the list's
                    // height.
                    rect.bottom = it.height
                }
            }

        }
    }

    /**
     * Only a UsableRecyclerView accepts AbsListView listeners. For any other list the listener is
     * ignored.
     */
    override fun setOnScrollListener(listener: AbsListView.OnScrollListener) {
        val recyclerView = paginatedView?.recyclerView
        if (recyclerView is UsableRecyclerView)
            recyclerView.addListViewScrollListener(listener)
    }

    /**
     * Controls only divider drawing on the current decoration. The item animator is switched
     * separately by enableItemAnimations.
     */
    fun setAnimationsEnabled(enabled: Boolean) {
        this.animationsEnabled = enabled
        if (listHelper != null) {
            listHelper?.setDrawDividers(enabled)
        }
    }

    override fun runDelayed(action: () -> Unit, delay: Long) {
        this@EntriesListFragment.postDelayed(action, delay)
    }

    /**
     * Enabling restores the saved animator and disabling sets it to null. If an animator is set,
     * the swap waits through isRunning's finished-listener until its running animations end.
     * Otherwise the swap happens at once.
     */
    override fun enableItemAnimations(enable: Boolean) {
        val list = getRecyclerView()
        val runnable = {
            list?.itemAnimator = if (enable) this@EntriesListFragment.itemAnimator else null
            Unit
        }

        val animator = list?.itemAnimator

        if (animator != null) {
            animator.isRunning(RecyclerView.ItemAnimator.ItemAnimatorFinishedListener(runnable))
        } else {
            runnable()
        }
    }

    fun getToolbar(): Toolbar? {
        return toolbar
    }

    /** Asks the presenter's list for its next page now, as a scroll near its end does. */
    fun loadMore() {
        (listPresenter as? com.vk.newsfeed.presenters.NewsfeedPresenter)?.paginationHelper?.loadMore()
    }

    /**
     * The disposable's lifetime is tied to the fragment's destruction through addOnDestroy.
     */
    override fun addDisposable(d: io.reactivex.disposables.Disposable) {
        addOnDestroy(d)
    }

    /**
     * While the presenter reports hasMoreItems, the back press is consumed and the base class
     * never sees it. Without a presenter, the base class decides.
     */
    override fun onBackPressed(): Boolean {
        return listPresenter?.let {
            if (it.hasMoreItems()) {
                true
            } else {
                super.onBackPressed()
            }
        } ?: super.onBackPressed()
    }

    @CallSuper override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        listPresenter?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // Every attach sets the static market attachment source to wall.
        MarketAttachment.setSource(GoodFragment.Builder.Source.wall)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        listPresenter?.onConfigChanged()
        // The decoration is attached again after a configuration change. The stored divider flag
        // is then reapplied so the new decoration matches setAnimationsEnabled.
        listHelper = paginatedView?.let {
            attachItemDecoration(it, null)
        }
        listHelper?.setDrawDividers(animationsEnabled)
        activity?.let { InputUtils.hideKeyboard(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before onCreateView, which takes its adapter.
        listPresenter = createPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflateView(inflater, container)

        toolbar = v.findViewNoClick(R.id.toolbar)
        paginatedView = v.findViewNoClick(R.id.rpb_list)

        paginatedView?.let {
            it.recyclerView.let {
                it?.layoutManager = createLayoutManager()
                it?.setRecycledViewPool(DialogMembersRecycledPool())
                it?.setHasFixedSize(true)
            }

            // The layout manager and pool are set before the adapter, which comes from the
            // presenter by way of showError.
            it.setAdapter(showError())
            listHelper = attachItemDecoration(it, null)
            it.recyclerView.let {
                if (it is UsableRecyclerView) {
                    it.setSelectorBoundsProvider(this)
                }
                // Change animations are switched off on the saved default animator. The recycler
                // then runs with no animator until enableItemAnimations(true) is called.
                it?.itemAnimator?.let { animator ->
                    itemAnimator = animator
                    if (animator is SimpleItemAnimator) animator.setSupportsChangeAnimations(false)
                }
                it?.itemAnimator = null
            }
        }
        return v
    }

    override fun onDestroy() {
        // The presenter's showError is called before the base class tears down.
        listPresenter?.showError()
        super.onDestroy()
    }

    override fun onDestroyView() {
        listPresenter?.hideLoading()
        // The views are dropped so the fragment holds no view tree between onDestroyView and a
        // later onCreateView.
        paginatedView = null
        toolbar = null
        super.onDestroyView()
    }

    override fun onDetach() {
        toolbar?.setOnClickListener(null)
        super.onDetach()
    }

    override fun onPause() {
        // On pause the presenter's refresh runs before the base class pauses.
        listPresenter?.refresh()
        activity?.let { InputUtils.hideKeyboard(it) }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        activity?.let { InputUtils.hideKeyboard(it) }
        listPresenter?.showLoading()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tapping the toolbar jumps to the first item with no smooth scroll.
        toolbar?.setOnClickListener {
            this@EntriesListFragment.paginatedView?.recyclerView?.scrollToPosition(0)
        }

        // Scroll state changes and per-frame deltas are passed straight to the presenter.
        paginatedView?.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                listPresenter?.onScrollStateChanged(newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                listPresenter?.setScrollPosition(dx, dy)
            }
        })

        toolbar?.let {
            val parent = activity
            // A NavigationHost2 activity attaches the toolbar itself. Otherwise a back icon is
            // shown only when FragmentHelper says a back button is needed.
            if (parent is NavigationHost2) {
                parent.navigationDelegate.attachToolbar(this, it)
            } else if (FragmentHelper.shouldShowBackButton(this@EntriesListFragment)) {
                ViewUtils.setNavigationIcon(it, R.drawable.ic_back_24)
            }
            it.setNavigationOnClickListener { listPresenter?.onNavigationClick(this@EntriesListFragment) }
            FragmentHelper.setupToolbar(this@EntriesListFragment, it)
            // The menu click listener is set only here, so it depends on setHasOptionsMenu(true)
            // having run before the view was created.
            if (optionsMenuEnabled) {
                updateOptionsMenu()
                it.setOnMenuItemClickListener { this@EntriesListFragment.onOptionsItemSelected(it) }
            }
        }
        // State is restored last, after the toolbar and scroll listeners are in place.
        listPresenter?.restoreState(arguments)
    }

    /**
     * Records the flag and rebuilds the menu right away through refreshOptionsMenu.
     */
    override fun setHasOptionsMenu(hasMenu: Boolean) {
        super.setHasOptionsMenu(hasMenu)
        optionsMenuEnabled = hasMenu
        refreshOptionsMenu()
    }
}
