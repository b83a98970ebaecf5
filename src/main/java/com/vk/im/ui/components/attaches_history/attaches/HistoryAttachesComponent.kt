/*
 * Loads attachments of one media type for one peerId, page by page, and feeds them to a model that
 * the view controller renders. Each load runs GetHistoryAttachesCommand and moves to the main
 * thread. It then stores the response's nextFrom cursor in startFrom and passes on only the attach
 * list. loadFirstPage and refresh clear the cursor and replace the model's items, while loadMore
 * appends items using the stored cursor. onCreateView builds a fresh controller, connects the
 * model's streams to it, and then either restores saved state or starts the first load;
 * onDestroyView releases the controller.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.util.ResettableLazy
import com.vk.core.util.resettableLazy
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.messages.GetHistoryAttachesCommand
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.HistoryAttachesResponse
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.attaches_history.attaches.model.AttachesModel
import com.vk.im.ui.components.attaches_history.attaches.pagination.PageLoadingState
import com.vk.im.ui.components.attaches_history.attaches.view_controller.AttachViewCallbacks
import com.vk.im.ui.views.adapter.AttachListItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

abstract class HistoryAttachesComponent(
    private val imEngine: ImEngine,
    private val mediaType: MediaType,
    private val peerId: Int
) : ViewComponent() {

    /**
     * Paging cursor from the last successful load. While it is null, loadMore does nothing.
     */
    private var startFrom: String? = null
    /**
     * onCreateView resets this holder, so each new view gets its own controller from createVC. vc
     * reads through it, so the first access after a reset builds that controller.
     */
    private val vcLazy: ResettableLazy<AttachViewCallbacks> = resettableLazy { createVC() }
    private val vcRef: ResettableLazy<AttachViewCallbacks> = vcLazy
    private val vc: AttachViewCallbacks
        get() = vcRef.get()
    private var _view: View? = null

    protected abstract fun createVC(): AttachViewCallbacks

    protected abstract val model: AttachesModel<*>

    protected abstract val bundleModelKey: String

    val view: View?
        get() = _view

    val title: String
        get() = vc.getTabTitle()

    private fun loadAttachesSingle(peer: Int, from: String?): Single<List<HistoryAttach>> {
        return imEngine.executeCommand(GetHistoryAttachesCommand(peer, mediaType, from, 100))
            .observeOn(AndroidSchedulers.mainThread()).doOnSuccess {
            // This runs before the subscriber's success block. The new cursor is therefore already
            // stored when the items reach the model. A null nextFrom stops further loadMore calls.
            startFrom = it.nextFrom
        }.map(HistoryAttachesResponse::historyAttaches)
    }

    /**
     * This matches loadFirstPage except that it toggles the model's refreshing state instead of
     * its loading state. onCreateView routes that state to vc.setRefreshing rather than to
     * vc.showProgress.
     */
    fun refresh() {
        startFrom = null
        addDisposable(loadAttachesSingle(peerId, null)
            .doOnSubscribe { model.setRefreshing(true) }
            .subscribe({
                model.setRefreshing(false)
                model.setAttaches(it)
                vc.setEmptyVisible(it.isEmpty())
            }, {
                model.setRefreshing(false)
                vc.onError(it)
            }))
    }

    fun loadMore() {
        // A page is requested only when items are already present, a cursor is set, and no refresh
        // is running.
        if (model.hasAttaches() && startFrom != null && !model.state.isRefreshing()) {
            val disposable = loadAttachesSingle(peerId, startFrom)
                .doOnSubscribe { model.setPageLoading(true) }
                .subscribe({
                    model.setPageLoading(false)
                    model.addAttaches(it)
                }, {
                    model.setPageLoading(false)
                    vc.onError(it)
                })
            addDisposable(disposable)
        }
    }

    private fun loadFirstPage() {
        startFrom = null
        val disposable = loadAttachesSingle(peerId, null)
            .doOnSubscribe { model.setLoading(true) }
            .subscribe({
                model.setLoading(false)
                model.setAttaches(it)
                vc.setEmptyVisible(it.isEmpty())
            }, {
                model.setLoading(false)
                vc.onError(it)
            })
        addDisposable(disposable)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        // Drops the controller from an earlier view, so the vc access on the next line calls
        // createVC again.
        vcLazy.reset()
        val view = vc.onCreateView(viewGroup)
        _view = view

        // Подписываемся на атачи
        addDisposable(model.observeAttaches().subscribe { (list, diff) ->
            vc.showItems(list, diff)
        })

        // Подписываемся на лоадинг
        addDisposable(model.observeLoading().subscribe(vc::showProgress))

        // Подписываемся на уведомление о рефреше
        addDisposable(model.observeRefreshing().subscribe(vc::setRefreshing))

        // Восстанавливаем сохранённое состояние
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(bundleModelKey)) {
                // The cast is unchecked, and the saved PageLoadingState replaces the model's state
                // as it is.
                @Suppress("UNCHECKED_CAST")
                (model as AttachesModel<AttachListItem>).state = savedInstanceState.getParcelable<PageLoadingState<AttachListItem>>(bundleModelKey)
            }
            if (savedInstanceState.containsKey("start_from")) {
                startFrom = savedInstanceState.getString("start_from")
            }

            // If the restored state already holds items, no request is made. Otherwise, with no
            // saved state or a saved state without items, the first page loads.
            if (model.hasAttaches()) {
                return view
            }
        }

        loadFirstPage()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // vc is read before the holder is cleared, so the current controller receives
        // onDestroyView.
        vc.onDestroyView()
        vcLazy.clear()
    }

}
