/*
 * Drives the posting screen's header, where the author is chosen: the current user by default, or
 * a community. It implements the picker view callbacks and forwards them to the target picker
 * presenter and the posting view, keeping the chosen target, owner id, offset and expanded state
 * in fields that these callbacks share. Communities load page by page through a PaginationHelper
 * that is built when the header view is created and released with it. Each page is filtered in
 * setGroups before its groups reach the delegate, and each subscription is handed to the posting
 * view.
 */
package com.vk.newsfeed.posting.viewpresenter.header

import com.vk.lists.PaginationHelper
import com.vk.newsfeed.posting.PostingContract
import com.vk.newsfeed.posting.PostingInteractor
import com.vk.newsfeed.posting.TargetPickerContract
import com.vk.sharing.target.Target
import com.renrero.next.api.models.Group
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.VKList
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlin.math.max

class HeaderPostingPresenter(private val postingView: PostingContract.PostingView,
                             private val viewDelegate: TargetPickerContract.TargetPickerPresenter,
                             private val interactor: PostingInteractor)
    : TargetPickerContract.PickerView {

    /**
     * Null until loadFirstPage binds it, so every use goes through a safe call.
     */
    private var paginator: PaginationHelper? = null
    /**
     * While this is 0, setGroups treats an incoming page as the first one.
     */
    private var currentOffset = 0
    /**
     * Set when a community is chosen in setGroupChecked; once it is nonzero, setGroups ignores
     * every later page.
     */
    private var ownerId = 0
    /**
     * Turns true on the first setLoading(true) and never resets, so only loads up to that point
     * pass true as the second flag to updateState.
     */
    private var hasLoadedMore = false
    private var isExpanded = false
    private var selectedTarget: Target? = null
    private val defaultTarget: Target = Target(AuthManager.getCurrentUser().getProfile())
    /**
     * Lazy, so the loader is built on first use, when loadFirstPage binds the paginator.
     */
    private val groupsProvider by lazy {
        object : PaginationHelper.PageLoader<VKList<Group>> {
            /**
             * The offset is moved back one and clamped at zero: offsets 0 and 1 both request from
             * 0, and 21 requests from 20. Without a helper the page size is 20.
             */
            override fun loadNext(offset: Int, paginationHelper: PaginationHelper?): Observable<VKList<Group>> =
                    interactor.loadGroups(max(0, offset - 1), paginationHelper?.getPageSize() ?: 20)

            override fun reload(paginationHelper: PaginationHelper?, isReload: Boolean): Observable<VKList<Group>> =
                    loadNext(0, paginationHelper)

            override fun onNewData(observable: Observable<VKList<Group>>?, isReload: Boolean, paginationHelper: PaginationHelper?) {
                // Load errors fall into the empty handler, so a failed page changes nothing on
                // screen.
                val d = observable?.subscribe({ setGroups(it, isReload) }, { })
                d?.let { postingView.addDisposable(it) }

            }
        }
    }

    /**
     * The first flag goes to updateSwitches as given but to updateButtons inverted.
     */
    private fun updateButtons(clearVisibility: Boolean, pickerVisibility: Boolean) {
        viewDelegate.updateSwitches(clearVisibility, pickerVisibility)
        viewDelegate.updateButtons(!clearVisibility, pickerVisibility)
    }

    private fun setExpanded(expanded: Boolean) {
        // Unless the delegate reports all selected, nothing changes, and isExpanded keeps its old
        // value.
        if (!viewDelegate.isAllSelected()) return
        if (expanded) {
            viewDelegate.onRefresh()
        } else {
            viewDelegate.onStart()
        }
        isExpanded = expanded
    }

    override fun setSelectedCount(offset: Int) {
        currentOffset = offset
    }

    override fun addTarget(target: Target?) {
        selectedTarget = target
        postingView.setTarget(target)
    }

    /**
     * Every selection ends here: it stores the target, updates the delegate, buttons and posting
     * view, and collapses an expanded list.
     */
    override fun setTargetChecked(target: Target?, checked: Boolean) {
        selectedTarget = target
        viewDelegate.selectTarget(target)
        updateButtons(true, checked)
        postingView.setTarget(target)
        if (isExpanded) {
            setExpanded(false)
        }
    }

    /**
     * Paging stops first. Unchecking falls back to the user's own target. A checked group then
     * sets ownerId and becomes the selected target.
     */
    override fun setGroupChecked(group: Group?, checked: Boolean) {
        paginator?.setCanLoadMore(false)
        if (!checked) {
            setTargetChecked(defaultTarget, true)
        }
        group?.let {
            val target = Target(it)
            ownerId = target.id
            viewDelegate.deselectTarget(target)
            if (checked) {
                setTargetChecked(target, true)
            }
        }
    }

    override fun setGroups(list: VKList<Group>, isReload: Boolean) {
        if (ownerId != 0) return
        if (currentOffset == 0) {
            // An empty first page on reload leaves only the user: the default target is set and
            // both button flags are false.
            if (isReload && list.isEmpty()) {
                postingView.setTarget(defaultTarget)
                updateButtons(false, false)
                return
            } else setRefreshing(true)
        }
        for (group in list) {
            // skip groups that are already in the target list (a community's target id is minus its id)
            var contains = false
            // A community's target id is the negative of its group id, so group 5 matches target
            // -5.
            for (index in 0 until viewDelegate.getTargets().size) {
                if (-group.id == viewDelegate.getTargets()[index].id) {
                    contains = true
                    break
                }
            }
            // Also skipped are the current owner and groups whose adminLevel is 0.
            if (-group.id == ownerId || contains || group.adminLevel == 0) continue
            val target = Target(group)
            viewDelegate.deselectTarget(target)
            if (target == selectedTarget) {
                viewDelegate.selectTarget(target)
            }
        }
        // Further pages are requested only while the loaded list reports more.
        paginator?.setCanLoadMore(list.hasMore())
    }

    override fun setLoading(loading: Boolean) {
        viewDelegate.updateState(loading, !hasLoadedMore)
        if (loading && !hasLoadedMore) hasLoadedMore = true
    }

    override fun isSelectionEnabled(): Boolean = isExpanded

    override fun clearSelection() {
        postingView.showAttachPicker()
    }

    override fun onTargetClick(target: Target) {
        setTargetChecked(target, true)
    }

    override fun setRefreshing(checked: Boolean) {
        setTargetChecked(defaultTarget, checked)
    }

    override fun hideKeyboard() {
        postingView.showGeo()
    }

    override fun showError() {
        postingView.showKeyboard()
    }

    override fun showList() {
        if (!isExpanded) return
        setExpanded(false)
    }

    override fun finishFlow() {
        viewDelegate.onStop()
        isExpanded = false
    }

    override fun showSaveButton() {
        viewDelegate.onResume()
    }

    override fun hideSaveButton() {
        viewDelegate.onPause()
    }

    fun loadFirstPage() {
        setLoading(false)
        viewDelegate.deselectTarget(defaultTarget)
        // Pages of 20 are bound to the delegate's list, with no reload on bind.
        paginator = PaginationHelper.builder(groupsProvider).setPageSize(20).setReloadOnBind(false).bind(viewDelegate.getList())
    }

    fun reloadPage() {
        paginator?.reload()
    }

    override fun showLoader() {
        // checkGroups runs on the io scheduler and reports on the main thread. A true result
        // selects the default target unchecked; false, null or an error calls updateButtons(true,
        // false).
        val d = interactor.checkGroups().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ loaded ->
            if (loaded == null || loaded == false) {
                viewDelegate.updateButtons(true, false)
            } else {
                setTargetChecked(defaultTarget, false)
            }
        }, { viewDelegate.updateButtons(true, false) })
        postingView.addDisposable(d)
    }

    fun hideLoader() {}

    override fun scrollToTop() {
        paginator?.setCanLoadMore(true)
    }

    fun showEmptyState() {}

    fun hideEmptyState() {}

    override fun notifyChanged() {
        viewDelegate.loadTargets()
    }

    override fun getTarget(): Target? = selectedTarget

    fun toggleExpanded() {
        // Expanding only happens when setExpanded allows it, but the keyboard is hidden in every
        // case.
        setExpanded(!isExpanded)
        postingView.hideKeyboard()
    }

    override fun onHeaderViewCreated() = loadFirstPage()

    override fun onHeaderViewReleased() {
        // Pairs with the bind in loadFirstPage; the field keeps the released helper until the next
        // header view is created.
        paginator?.release()
    }

    override fun onSenderClick() = toggleExpanded()

    /** Leaving asks first when the post has content. */
    override fun onCloseClick() {
        if (!postingView.onBackPressed()) postingView.closeScreen()
    }

    override fun onDoneClick() = postingView.publish(false)
}
