/*
 * Shows a poll's results, taking the poll from the fragment arguments, and reloads the per-answer
 * results whenever the filter changes. onCreate reads the poll, builds the adapter and listens on
 * the event bus for filter-change events. onCreateView wires up the toolbar, the paginated list
 * and the bottom filter bar. Every request, whether from the paginator or from refresh, is built
 * from the poll and a filter, and its result is pushed into the adapter. The adapter's loaded
 * criteria decide whether the filter menu item and dialog are available, and subscriptions are
 * tied to fragment destruction through addOnDestroy.
 */
package com.vk.poll.fragments

import android.animation.Animator
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiErrorHandler
import com.vk.api.base.showToastError
import com.vk.api.polls.PollsRequest
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.AnimUtils
import com.vk.core.util.ToastUtils
import com.vk.discover.DiscoverLayoutParams
import com.vk.dto.polls.Poll
import com.vk.dto.polls.PollExtraAnswer
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.dto.polls.PollFilterParams
import com.vk.extensions.setClickActionSafe
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.AbstractErrorView
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.DefaultErrorView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.poll.adapters.PollResultsAdapter
import com.vk.poll.views.PollFilterBottomView
import com.vk.poll.views.PollFilterDialogView
import com.vk.polls.updates.PollUpdates
import com.vk.reactive.EventBus
import com.vk.search.SlidingDialog
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.helpers.FragmentHelper
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class PollResultsFragment : BaseFragment() {
    /**
     * Assigned in onCreate from the arguments. The adapter and every request are built from it,
     * and it is never replaced afterwards.
     */
    private lateinit var poll: Poll

    private lateinit var adapter: PollResultsAdapter

    private var paginator: PaginationHelper? = null
    /**
     * Current filter, empty at start. It is only ever replaced by copies, so later edits to a
     * params object elsewhere do not change it.
     */
    private var filterParams = PollFilterParams()

    private var toolbar: Toolbar? = null
    private var recyclerPaginatedView: RecyclerPaginatedView? = null
    private var filterBottomView: PollFilterBottomView? = null

    /**
     * Neither loader uses the offset: loadNext and reload both send the same request with whatever
     * filterParams holds at that moment.
     */
    private val dataSource = object : PaginationHelper.PageLoader<PollExtraWithCriteria> {
        override fun loadNext(offset: Int, helper: PaginationHelper) = getExtraWithCriteriaObservable(filterParams)

        override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = getExtraWithCriteriaObservable(filterParams)

        override fun onNewData(result: Observable<PollExtraWithCriteria>?,
                              isFirstPage: Boolean,
                              helper: PaginationHelper?) {
            helper?.setNextOffset(0)
            // Results go to setupExtraWithCriteria and failures to errorHandler. The subscription
            // is registered with addOnDestroy so it is disposed along with the fragment.
            result?.subscribe(this@PollResultsFragment::setupExtraWithCriteria, this@PollResultsFragment::errorHandler)?.let { addOnDestroy(it) }
        }
    }

    private fun showVoters(extra: PollExtraAnswer) {
        // Taps on answers with zero votes, or on any answer of an anonymous poll, do nothing. The
        // current filter is passed on so the voter list matches the filtered counts.
        if (extra.votes != 0 && !poll.isAnonymous) {
            PollVotersFragment.VotersRequest(poll.id,
                    extra.answerId,
                    poll.ownerId,
                    extra.text)
                    .setVotesCount(extra.votes)
                    .setFilter(filterParams)
                    .open(activity)
        }
    }

    private val uiStateCallbacks = object : AbstractPaginatedView.UiStateCallbacks {
        override fun onError(errorView: AbstractErrorView, error: Throwable?) {
            // Access denied shows its own message and hides the retry button; any other error
            // shows the generic text with retry visible. The cast requires the list to use a
            // DefaultErrorView.
            fun setupErrorView(isAccessDenied: Boolean) {
                (errorView as DefaultErrorView).setMessage(getString(if (isAccessDenied) R.string.error_access_denied_not_vote_result else R.string.liblists_err_text))
                errorView.errorButton.visibility = if (isAccessDenied) View.GONE else View.VISIBLE
            }

            if (error is VKApiExecutionException) {
                // 253: the results are not available to this user
                ApiErrorHandler.handle(error, {
                    // Code 253 gets the access-denied view and returns true. Any other code
                    // returns false, and the second lambda then sets up the generic error view.
                    if (it.code == 253) {
                        setupErrorView(true)
                        true
                    } else {
                        false
                    }
                }, {
                    setupErrorView(false)
                })
            } else {
                setupErrorView(false)
            }
        }
    }

    private fun setupExtraWithCriteria(extra: PollExtraWithCriteria) {
        adapter.extra = extra
        // onCreateOptionsMenu decides the filter item's visibility from adapter.extra, so the
        // toolbar is set up again once new data arrives.
        toolbar?.let { FragmentHelper.setupToolbar(this, it) }
        // Compared against the poll from the arguments, which is never updated, so every response
        // that differs from it is broadcast.
        if (poll != extra.poll) PollUpdates.notifyUpdated(extra.poll)
    }

    private fun errorHandler(e: Throwable) {
        if (e is VKApiExecutionException) {
            // Code 253 returns true and shows no toast, since the list's error view covers that
            // case. Other API errors and non-API throwables show a toast.
            ApiErrorHandler.handle(e, { it.code == 253 }, ::showToastError)
        } else {
            showToastError(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a poll argument it shows an error and closes, returning before poll and adapter
        // are assigned.
        if (arguments?.containsKey(BUNDLE_KEY_POLL) != true) {
            ToastUtils.show(R.string.error)
            finish()
            L.e("You can't see poll result without attach")
            return
        }

        poll = arguments!!.getParcelable(BUNDLE_KEY_POLL)
        adapter = PollResultsAdapter(poll, this::showVoters)

        // Both the filter dialog and the bar's cancel button post this event. It is observed on
        // the main thread because refresh touches views.
        addOnDestroy(EventBus.getBus().toObservable()
                .ofType(PollFilterDialogView.FilterChangedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    refresh(it.params)
                })
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater) {
        inflater.inflate(R.menu.poll_results, menu)

        menu?.findItem(R.id.filters)?.apply {
            val extra = adapter.extra
            // Hidden until results with criteria have loaded, because extra is null before the
            // first response. It is also hidden when the poll has no votes.
            val visible = poll.votes > 0 && extra?.criteria != null
            setVisible(visible)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.poll_results_fragment, container, false)

        toolbar = v.findViewById(R.id.toolbar)
        recyclerPaginatedView = v.findViewById(R.id.poll_result_list)
        filterBottomView = v.findViewById(R.id.poll_filter_bottom_view)

        toolbar?.run {
            ViewUtils.setNavigationIcon(this, R.drawable.ic_back_24)
            setNavigationOnClickListener { activity?.onBackPressed() }
            FragmentHelper.setupToolbar(this@PollResultsFragment, this)

            setTitle(R.string.poll_result_title)
            FragmentHelper.setupToolbar(this@PollResultsFragment, this)

            // Returns whatever showFiltersDialog returns, so the click counts as consumed only
            // when criteria are loaded.
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.filters -> showFiltersDialog()
                    else -> false
                }
            }
        }

        recyclerPaginatedView?.let {
            it.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR)
                    .setSpanSizeLookup(DiscoverLayoutParams.spanSizeLookup())
                    .setSpanCount(1)
                    .build()

            it.setUiStateCallbacks(uiStateCallbacks)

            // With clipToPadding off, rows can scroll into the bottom padding reserved for the
            // filter bar.
            it.recyclerView.clipToPadding = false
            it.setAdapter(adapter)

            // Bound after the adapter and state callbacks are set, so the first load can report
            // into them.
            paginator = PaginationHelper.builder(dataSource)
                    .setStartOffset(0)
                    .bind(it)
        }

        filterBottomView?.run {
            setClickActionSafe { showFiltersDialog() }
            // Posts empty params instead of calling refresh, so cancel takes the same path as the
            // dialog.
            setCancelClickListener {
                EventBus.getBus().post(PollFilterDialogView.FilterChangedEvent(PollFilterParams(), true))
            }
            // Repeats the request with the stored filter, for example after a failure.
            setReplayClickListener { reload() }
        }

        return v
    }

    /**
     * Drops the view references so the fragment does not keep the destroyed hierarchy.
     */
    override fun onDestroyView() {
        toolbar = null
        recyclerPaginatedView = null
        filterBottomView = null
        super.onDestroyView()
    }

    /**
     * Sends owner, poll id, board flag, the ids of all options and the filter. Nothing is sent
     * until the observable is subscribed.
     */
    private fun getExtraWithCriteriaObservable(filterParams: PollFilterParams): Observable<PollExtraWithCriteria> {
        val poll = this.poll
        return PollsRequest(poll.ownerId,
                poll.id,
                poll.isBoard,
                poll.options.map { it.id },
                filterParams).toObservable()
    }


    private fun updateFilterBottomView(status: PollFilterBottomView.Status) {
        // Visibility depends only on the stored filter. The status argument only changes what the
        // bar displays.
        val show = !filterParams.isEmpty()

        recyclerPaginatedView?.run {
            val rv = recyclerView
            rv.setPaddingRelative(rv.paddingStart,
                    rv.paddingTop,
                    rv.paddingEnd,
                    if (show) PollFilterBottomView.bottomPadding() else 0)
        }

        // A null bar yields -1, which counts as not shown.
        val wasShown = (filterBottomView?.visibility ?: -1) == View.VISIBLE

        fun animateFilterView(filterView: View, show: Boolean) {
            // Showing places the bar at the hidden offset, makes it visible, then slides it in
            // after a 500 ms delay over 225 ms. Hiding slides it out at once, then sets it to GONE
            // and resets the translation.
            if (show) {
                filterView.run {
                    translationY = PollFilterBottomView.hiddenTranslation()
                    visibility = View.VISIBLE
                }
            }

            filterView.animate()
                    .translationY(if (show) 0f else PollFilterBottomView.hiddenTranslation())
                    .setStartDelay(if (show) 500L else 0L)
                    .setInterpolator(AnimUtils.DEFAULT_INTERPOLATOR)
                    .setDuration(225)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            if (!show) {
                                filterView.visibility = View.GONE
                                filterView.translationY = 0f
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationStart(animation: Animator) {}
                    })
                    .start()
        }

        // Animates only when visibility flips; otherwise only the status below is updated.
        if (show != wasShown) {
            if (show && !wasShown) {
                filterBottomView?.run {
                    animateFilterView(this, true)
                }
            } else if (!show && wasShown) {
                filterBottomView?.run {
                    animateFilterView(this, false)
                }
            }
        }

        filterBottomView?.setStatus(status, filterParams.hasChanges())
    }

    private fun refresh(filterParams: PollFilterParams) {
        // Non-empty params are stored at once, so the bar appears in PROGRESS. Empty params are
        // stored only on success. For example, after cancel the old filter still shows the bar
        // during loading and hides it only once results arrive.
        if (!filterParams.isEmpty()) {
            this.filterParams = filterParams.copy()
        }

        updateFilterBottomView(PollFilterBottomView.Status.PROGRESS)

        addOnDestroy(getExtraWithCriteriaObservable(filterParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.filterParams = filterParams.copy()
                    setupExtraWithCriteria(it)
                    updateFilterBottomView(PollFilterBottomView.Status.SUCCESS)
                }, {
                    // On failure the stored filter is left as it stands, which may already be the
                    // new non-empty one from above, so replay retries it.
                    showToastError(it)
                    updateFilterBottomView(PollFilterBottomView.Status.FAIL)
                }))

    }

    private fun showFiltersDialog(): Boolean {
        val criteria = adapter.extra?.criteria
        if (criteria != null) {
            // The dialog gets a copy, so its edits reach filterParams only through a
            // FilterChangedEvent.
            SlidingDialog(activity!!, PollFilterDialogView(criteria, filterParams.copy(), activity!!)).show()
            return true
        }
        return false
    }

    private fun reload() = refresh(filterParams)

    class PollResultsBuilder(poll: Poll) : com.vk.navigation.NavigationBuilder(PollResultsFragment::class.java) {
        init {
            // Stored under the same key that onCreate checks for.
            args.putParcelable(BUNDLE_KEY_POLL, poll)
        }
    }

    companion object {
        private const val BUNDLE_KEY_POLL = "poll"
    }
}
