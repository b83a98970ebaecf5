/*
 * Runs dialog, member and message searches through the engine, folds each result into one mutable
 * SearchState and shows it through the lazily created MsgSearchVc, which calls back through
 * MsgSearchVcCallbacks. Only one search runs at a time: searchDisposable is set while a search is
 * in flight, performSearch refuses to start another, and startSearch and updateQuery dispose the
 * old one first. A network peer search emits a cache result before the network one, and a
 * first-page network message search falls back to the cache after a timeout. Results are applied
 * on the main thread, and sending a message hides the search.
 */
package com.vk.im.ui.components.msg_search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.util.ContextUtils
import com.vk.core.util.resetLazy
import com.vk.im.api.utils.NetworkBroadcastReceiver
import com.vk.im.engine.ImEngine
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.common.CommonUiUtils
import com.vk.im.ui.components.dialogs_list.SelectionMode
import com.vk.im.ui.components.msg_search.vc.HideReason
import com.vk.im.ui.components.msg_search.vc.MsgSearchVc
import com.vk.im.ui.components.msg_search.vc.MsgSearchVcCallbacks
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class MsgSearchComponent(
        private val engine: ImEngine,
        private val context: Context,
        private val selectionMode: SelectionMode?,
        private val analytics: SearchAnalytics = SearchAnalytics
) : ViewComponent(), MsgSearchVcCallbacks {

    interface Listener {
        fun onHidden()
        fun onDialogClicked(dialog: Dialog, position: Int)
        fun onMemberClicked(dialog: Dialog?, member: MembersSimpleInfo)
        fun onClose()
        fun isBackHandled() : Boolean
    }

    private var listener: Listener? = null
    /**
     * Recreated on the next get after onDestroyView resets it, so each created view gets a fresh
     * controller.
     */
    private val vc = resetLazy { MsgSearchVc(this, selectionMode, context) }
    /**
     * Non-null while a search is in flight; cleared by doFinally and by the error handler.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Holds the query, source, end flags and merged results across the pages of one query;
     * updateQuery and startSearch clear it when the query changes.
     */
    private val searchState = SearchState(query = "", mode = SearchMode.PEERS)

    /**
     * Emits up to two states for one search, the cache result first and then the network result,
     * and completes after the network one.
     */
    private class MsgSearchObservable(
            private val component: MsgSearchComponent,
            private val caller: Any,
            private val cmd: MsgSearchLoadCmd
    ) : ObservableOnSubscribe<SearchState> {

        override fun subscribe(emitter: ObservableEmitter<SearchState>) {
            // The network callback waits on this latch until the cache callback has run, so a
            // cache result is never emitted after the network one. It waits off the main thread,
            // where the engine hands the cache result.
            val handleCache = CountDownLatch(1)
            component.engine.executeAsync(caller, MsgSearchLoadCmd.withSource(cmd, Source.NETWORK))
                    .observeOn(ImExecutors.scheduler2)
                    .subscribe({
                        result ->
                        handleCache.await()
                        emitter.onNext(result)
                        emitter.onComplete()
                    }, { emitter.onError(it) })
            // A cache result is emitted only when it does not support PEERS mode, so the network
            // result is the only one for peer searches. The latch is released on success and on
            // error alike, so the network callback never waits forever.
            component.engine.executeAsync(caller, MsgSearchLoadCmd.withSource(cmd, Source.CACHE))
                    .subscribe({
                        result ->
                        if (!result.supports(SearchMode.PEERS)) {
                            emitter.onNext(result)
                        }
                        handleCache.countDown()
                    }, {
                        emitter.onError(it)
                        handleCache.countDown()
                    })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup, stub: ViewStub?, saved: Bundle?): View {
        // Events are filtered by MsgSendFilter on the main thread; a match hides the search with
        // MSG_SEND. The subscription is registered with addDisposable.
        val disposable = engine
                .observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(MsgSendFilter)
                .subscribe { tryHide(HideReason.MSG_SEND) }
        addDisposable(disposable)
        return vc.get().createView(group)
    }

    override fun onDestroyView() {
        // Cancels a search still in flight so its result does not reach a view that is gone.
        if (searchDisposable != null) {
            searchDisposable?.dispose()
            searchDisposable = null
        }
        vc.reset()
    }

    /**
     * Only records the choice as confirmed; the search itself is started by the view through the
     * other callbacks.
     */
    override fun selectMode(mode: SearchMode) = SearchAnalytics.onModeSelected(true, mode)

    override fun onDialogSelected(dialog: Dialog, position: Int, totalPingCount: Int) {
        listener?.onDialogClicked(dialog, position)
        // Dialog taps are always recorded as OPEN, whereas member taps use the component's
        // selectionMode.
        SearchAnalytics.onSelected(SelectionMode.OPEN, totalPingCount)
    }

    override fun onMemberSelected(dialog: Dialog?, member: MembersSimpleInfo, totalPingCount: Int) {
        listener?.onMemberClicked(dialog, member)
        SearchAnalytics.onSelected(selectionMode, totalPingCount)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onHide(reason: HideReason) {
        listener?.onHidden()
        SearchAnalytics.onHide(reason)
    }

    override fun startSearch(query: CharSequence, mode: SearchMode) {
        if (searchDisposable != null) {
            searchDisposable?.dispose()
            searchDisposable = null
        }
        // A new search drops all previous results and picks the source from the current
        // connectivity before the first page at offset 0.
        searchState.clear()
        searchState.query = query.toString()
        searchState.source = resolveSource()
        vc.get().setSearching(true)
        performSearch("ImMsgSearch", mode, 0, true)
    }

    override fun updateQuery(query: CharSequence, mode: SearchMode, confirm: Boolean) {
        val sameQuery = searchState.query == query
        // A state already in ALL mode counts as matching any requested mode. For example, with the
        // same query and state mode ALL, asking for MESSAGES starts no search.
        val sameMode = searchState.mode == mode || searchState.mode == SearchMode.ALL
        if (!sameQuery || !sameMode) {
            if (searchDisposable != null) {
                searchDisposable?.dispose()
                searchDisposable = null
            }
            // A mode change alone keeps the earlier query and results; only a new query clears
            // them.
            if (!sameQuery) {
                searchState.clear()
                searchState.query = query.toString()
            }
            vc.get().setSearching()

            performSearch("ImMsgSearch", mode, 0, confirm)
        }
    }

    /**
     * Paging entry point: totalPingCount becomes the request offset.
     */
    override fun searchWith(caller: Any, mode: SearchMode, totalPingCount: Int) = performSearch(caller, mode, totalPingCount, true)

    fun setQuery(query: String) = vc.get().setQuery(query)

    fun tryHide(hideReason: HideReason) : Boolean {
        // Hides only a started component; the result is what the view's hide returns, and false
        // when not started.
        return if (isStarted) {
            stop()
            vc.get().hide(hideReason)
        } else false
    }

    override fun canLoadMoreMsgs() = !searchState.isMsgsEnd

    override fun canLoadMorePeers() = !searchState.isPeersEnd

    override fun onBack() {
        listener?.onClose()
        SearchAnalytics.onBack()
    }

    override fun handleBackPressed() : Boolean {
        return listener?.isBackHandled() ?: false
    }

    fun reset() {
        // Restarts the component and empties the view's search without starting a new one.
        start()
        SearchAnalytics.onReset()
        vc.get().clearSearch()
    }

    private fun performSearch(caller: Any, mode: SearchMode, totalPingCount: Int = 0, confirm: Boolean) {
        // A search in flight makes this call a no-op, so callers that need a fresh search must
        // dispose the old one first.
        if (searchDisposable != null) return
        // For example, offset 0 in MESSAGES mode re-reads connectivity and gets the timeout
        // fallback, while offset 20 in the same mode reuses the source stored in the state.
        val retryNetwork = totalPingCount == 0 && mode == SearchMode.MESSAGES
        val source = if (retryNetwork) resolveSource() else searchState.source
        val searchCmd = MsgSearchLoadCmd(
                searchState.query,
                mode,
                source,
                offset = totalPingCount)
        SearchAnalytics.onSearchStart(source, mode, searchState.query)
        // Only a network peer search takes the two-step cache-then-network path; every other
        // search is a single engine call.
        val observable = if (searchCmd.source == Source.NETWORK && searchCmd.mode == SearchMode.PEERS) {
            Observable.create(MsgSearchObservable(this, caller, searchCmd))
        } else {
            engine.executeAsync(caller, searchCmd).toObservable()
        }
        val singleOperation = observable
                .observeOn(ImExecutors.scheduler2)

        // при таймауте сетевого поиска сообщений показываем результаты из кэша
        val searchOperation = (if (retryNetwork) {
            // Any error, not only the timeout, takes this path: on the main thread the state is
            // cleared, a toast is shown and an offline search is recorded, then the same command
            // is run against the cache.
            singleOperation.timeout(10000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError {
                        searchState.clear()
                        showOfflineToast()
                        analytics.onOfflineSearch()
                    }
                    .observeOn(ImExecutors.scheduler2)
                    .onErrorResumeNext(Observable.create<SearchState> { emitter ->
                        val cmd = MsgSearchLoadCmd.withSource(searchCmd, Source.CACHE)
                        // Runs on scheduler2, so the blocking call does not hold up the main
                        // thread.
                        val result = engine.executeBlocking(caller, cmd)
                        emitter.onNext(result)
                        emitter.onComplete()
                    })
        } else {
            singleOperation
        }).observeOn(AndroidSchedulers.mainThread())

        searchDisposable = searchOperation
                .doFinally { searchDisposable = null }
                .subscribe({ result ->
                    searchState.update(result)
                    // The stored source is the one chosen when this search began, which later
                    // pages reuse.
                    searchState.source = source
                    vc.get().setState(searchState)

                    // When the engine answered in a different mode, the view switches to that mode
                    // and the switch is recorded with the confirm flag.
                    if (result.mode != mode) {
                        vc.get().selectMode(result.mode!!)
                        analytics.onModeSelected(confirm, result.mode!!)
                    }
                }, {
                    // A failed search hides the view with ERROR after the error is handled, and it
                    // is also logged.
                    CommonUiUtils.handleError(it)
                    vc.get().hide(HideReason.ERROR)
                    VkTracker.logException(it)
                    searchDisposable = null
                })
    }

    private fun showOfflineToast() {
        ContextUtils.showToast(context, R.string.vkim_search_offline, Toast.LENGTH_LONG)
    }

    private fun resolveSource(): Source {
        return if (NetworkBroadcastReceiver.isConnected()) Source.NETWORK else Source.CACHE
    }
}
