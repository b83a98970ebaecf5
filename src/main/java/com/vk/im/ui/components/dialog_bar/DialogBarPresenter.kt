/*
 * Loads the conversation bar of a single peer through the engine, keeps the result in a state
 * object and renders that state into a view controller, which exists only while the view does.
 * setPeerId or reload starts a fresh state, subscribes to engine events and runs an initial load;
 * each successful load may start a follow-up actual-data request when entries are missing or
 * expired. Every result runs on the main thread, replaces the state's dialogs, then re-renders and
 * notifies the listener. Invoke-callback and hide-bar commands are tracked in their own
 * disposables, separate from the load requests, so each runs at most once at a time.
 */
package com.vk.im.ui.components.dialog_bar

import android.content.Context
import android.os.Bundle
import android.support.annotation.UiThread
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.analytics.eventtracking.VkTracker
import com.vk.core.extensions.isActive
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.HideBarCmd
import com.vk.im.engine.commands.dialogs.InvokeCallbackCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.log.LogFactory
import com.vk.im.ui.components.ViewComponent
import com.vk.im.ui.components.dialog_bar.commands.LoadAllByActualCmd
import com.vk.im.ui.components.dialog_bar.commands.LoadAllByCacheCmd
import com.vk.im.ui.components.dialog_bar.commands.LoadInitCmd
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarViewCallbacks
import com.vk.im.ui.components.viewcontrollers.dialog_bar.DialogBarViewController
import com.vk.im.ui.forward.ImComponentHolder
import com.vk.im.ui.views.span.HashtagSpanCallbackImpl
import com.vk.im.ui.views.span.MentionSpanCallbackImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Desc: Loads {@link ConversationBar} by peerId and renders it in {@link #onCreateView(layoutInflater, viewGroup, viewStub, savedInstanceState)}.
 * Contains:
 * - log
 * - state & render
 * - imengine events
 * - load init, updateAll by actual, updateAll by cache
 * - reload
 */
@UiThread
class DialogBarPresenter(private val context: Context, private val imEngine: ImEngine) : ViewComponent() {

    /**
     * The tag is passed unchanged to every engine command built in this class.
     */
    companion object {
        private val logger = LogFactory.getLogger(DialogBarPresenter::class.java)!!
        private val tag = "a"
    }

    /**
     * Holds the event subscription and all load requests; resetState clears it so results arriving
     * late cannot write into a newer state.
     */
    private val disposables = CompositeDisposable()
    /**
     * Non-null while a callback command is running; doOnTerminate sets it back to null.
     */
    private var invokeDisposable: Disposable? = null
    private var hideDisposable: Disposable? = null
    /**
     * Set only between onCreateView and onDestroyView, so every view call uses a safe call and
     * does nothing once the view is destroyed.
     */
    private var view: DialogBarViewController? = null
    /**
     * Replaced with a new object on reset and load rather than cleared field by field, so no old
     * error or dialogs survive.
     */
    private var state: DialogBarState
    private var listener: DialogBarListener? = null

    init {
        state = DialogBarState()
    }

    //region listener

    fun setListener(listener: DialogBarListener?) {
        this.listener = listener
    }

    private fun notifyBarLoaded(bar: ConversationBar?) {
        listener?.notifyBarLoaded(bar)
    }

    private fun notifyBarChanged(bar: ConversationBar?) {
        listener?.notifyBarChanged(bar)
    }

    //endregion

    //region state

    fun setPeerId(peerId: Int?) {
        // A null peerId only clears the current bar; a non-null one clears it and then loads the
        // new one.
        if (state.isLoaded) {
            resetState()
        }
        if (peerId != null) {
            loadBar(peerId)
        }
    }

    fun reload() {
        if (state.isLoaded) {
            // The state's count holds the peer id given to loadBar, so this reloads the same peer.
            val count = state.count
            resetState()
            loadBar(count)
        }
    }

    private fun resetState() {
        // Cancels the event subscription and pending loads before the empty state is rendered.
        disposables.clear()
        state = DialogBarState()

        renderState()
    }

    /**
     * Изменился Dialog. Проверим, изменился ли только ConversationBar.
     * Если изменился, то перерисуем.
     */
    fun updateDialogs(dialogs: EntityIntMap<Dialog>) {
        val peerId = state.count

        // Skipped while the initial load is pending, because onLoadInitSuccess replaces the whole
        // map; also skipped when the event map has no entry for this peer.
        val needUpdate = !state.isPending && !dialogs.isAbsent(peerId)
        if (needUpdate) {
            val prevBar = state.dialogs.get(peerId)?.conversationBar
            val currBar = dialogs.get(peerId)?.conversationBar

            // Compared with equals, so an event that changes other dialog fields but leaves the
            // bar equal causes no re-render.
            if (prevBar != currBar) {
                // Copies only this peer's entry into the state's map.
                state.dialogs.copyEntry(dialogs, state.count)
                loadActualData()
                renderState()
                notifyBarChanged(state.getConversationBar())
            }
        }
    }

    private fun loadBar(peerId: Int) {
        state = DialogBarState().apply {
            isLoaded = true
            count = peerId
        }

        // подписываемся на эвенты
        val handler = EventConsumerImpl(this@DialogBarPresenter)
        // Each loadBar adds a new event subscription; resetState, which runs before every reload,
        // removes the previous one.
        var disposable = imEngine.observeEvents().observeOn(AndroidSchedulers.mainThread()).subscribe(handler)
        disposables.add(disposable)

        renderState()

        if (!state.isPending) {
            state.isPending = true
            state.dialogs = EntityIntMap()
            state.setError(null)

            renderState()
            listener?.notifyLoadingStarted()

            // The result arrives on the main thread in onLoadInitSuccess or onLoadInitError.
            val cmd = LoadInitCmd(state.count, tag)
            disposable = imEngine.executeCommand(cmd)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onLoadInitSuccess, ::onLoadInitError)
            disposables.add(disposable)
        }
    }

    private fun loadActualData() {
        val needUpdate = state.dialogs.hasMissedOrExpired()
        if (needUpdate) {
            // isPending covers the initial load and isRefreshed covers an earlier actual request,
            // so only one such request runs at a time.
            val isAlreadyPending = state.isPending || state.isRefreshed
            if (!isAlreadyPending) {
                state.isRefreshed = true

                val cmd = LoadAllByActualCmd(state.count, tag)
                val disposable = imEngine.executeCommand(cmd)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(::onUpdateAllByActualSuccess, ::onUpdateAllByActualError)
                disposables.add(disposable)
            }
        }
    }

    private fun renderState() {
        // Loading wins over error and error over bar: with isPending false, an error set and a bar
        // present, only the error is shown.
        if (state.isPending) {
            view?.showLoading()
        } else {
            val error = state.getError()
            if (error != null) {
                view?.showError(error)
            } else {
                val bar = state.getConversationBar()
                if (bar != null) {
                    view?.showBar(bar)
                }
            }
        }

        // Checked separately from the branch above, so a running invoke or hide keeps its progress
        // shown over any content.
        if (invokeDisposable.isActive()) {
            view?.showInvokeProgress()
        }

        if (hideDisposable.isActive()) {
            view?.showHideProgress()
        }
    }

    fun getBar(): ConversationBar? {
        return state.getConversationBar()
    }

    fun setTitle(title: String?) {
        listener?.notifyTitleChanged(title)
    }

    fun isLoading(): Boolean {
        return state.isPending
    }

    fun onShown() = VkTracker.trackEvent("im_dialog_bar_shown")

    fun onLinkClick(link: String) = ImComponentHolder.get().navigator.openUrl(context, link)

    //endregion

    //region view

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val view = DialogBarViewController(layoutInflater, viewGroup)
        view.setMentionCallback(MentionSpanCallbackImpl)
        view.setHashtagCallback(HashtagSpanCallbackImpl)

        val callbacks: DialogBarViewCallbacks = DialogBarForwarder(this)
        view.setCallbacks(callbacks)

        this.view = view
        // Replays the current state into the new view, so a view created during loading shows
        // loading at once.
        renderState()

        return view.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Detaching the callbacks before release keeps the controller from holding this presenter.
        view?.also {
            it.setMentionCallback(null)
            it.setHashtagCallback(null)
            it.setCallbacks(null)
            it.release()
        }
        view = null
    }

    override fun onDestroy() {
        super.onDestroy()

        // These two are not in disposables, so resetState would not cancel them.
        invokeDisposable?.dispose()
        hideDisposable?.dispose()
        if (state.isLoaded) {
            resetState()
        }
    }

    //endregion

    //region cmd

    fun updateAllByCache() {
        // Does nothing while the initial load is pending; otherwise the cache result replaces
        // whatever is held.
        if (state.isPending) {
            return
        }

        val cmd = LoadAllByCacheCmd(state.count, tag)
        val disposable = imEngine.executeCommand(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onUpdateAllByCacheSuccess, ::onUpdateAllByCacheError)
        disposables.add(disposable)
    }

    /**
     * Первоначальная загрузка. До этого ничего нет.
     */
    private fun onLoadInitSuccess(dialogs: EntityIntMap<Dialog>) {
        state.isPending = false
        state.dialogs = dialogs

        // Can chain into an actual-data request when the loaded entries are missing or expired.
        loadActualData()
        renderState()
        notifyBarLoaded(state.getConversationBar())
    }

    /**
     * Первоначальная загрузка. До этого ничего нет.
     */
    private fun onLoadInitError(e: Throwable) {
        logger.error(e)

        // The dialogs stay the empty map set in loadBar, so the error is rendered with no bar
        // behind it.
        state.isPending = false
        state.setError(e)

        renderState()
        notifyBarLoaded(null)
    }

    /**
     * Обновление из кэша, всё что есть, надо заменить
     */
    private fun onUpdateAllByCacheSuccess(dialogs: EntityIntMap<Dialog>) {
        // Clearing the error lets renderState fall through to the bar again.
        state.dialogs = dialogs
        state.setError(null)

        loadActualData()
        renderState()
        notifyBarChanged(state.getConversationBar())
    }

    /**
     * Обновление из кэша, всё что есть, надо заменить. Произошла ошибка.
     */
    private fun onUpdateAllByCacheError(e: Throwable) {
        logger.error(e)

        state.setError(e)
        renderState()
    }

    /**
     * Все новые данные получили в качестве ответа.
     */
    private fun onUpdateAllByActualSuccess(dialogs: EntityIntMap<Dialog>) {
        // Cleared before loadActualData, so data that is still missing or expired starts another
        // request.
        state.isRefreshed = false
        state.dialogs = dialogs
        state.setError(null)

        loadActualData()
        renderState()
        notifyBarChanged(state.getConversationBar())
    }

    /**
     * Новые данные не получили, произошла ошибка.
     */
    private fun onUpdateAllByActualError(e: Throwable) {
        logger.error(e)

        state.isRefreshed = false
        // Dialogs are kept; renderState already shows the error before the bar.
        state.setError(e)

        renderState()
    }

    fun invokeCallback(callback: String?) {
        // Repeated taps while a callback is running are ignored.
        if (invokeDisposable.isActive()) {
            return
        }

        view?.showInvokeProgress()

        // The callback string is passed as given, including null.
        val cmd = InvokeCallbackCmd(state.count, callback, false, tag)
        val disposable = imEngine.executeCommand(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { invokeDisposable = null }
                .subscribe(::onInvokeCallbackSuccess, ::onInvokeCallbackError)
        invokeDisposable = disposable
    }

    private fun onInvokeCallbackSuccess(result: Boolean) {
        view?.hideInvokeProgress()
    }

    private fun onInvokeCallbackError(e: Throwable) {
        logger.error(e)

        view?.hideInvokeProgress()
        view?.showErrorToast(e)
    }

    /**
     * Отменить обработку callback
     */
    fun cancelInvoke() {
        // After disposing, neither success nor error handler runs.
        invokeDisposable?.dispose()
    }

    fun hideBar() {
        // Same single-flight guard as invokeCallback, based on hideDisposable.
        if (hideDisposable.isActive()) {
            return
        }

        view?.showHideProgress()
        val cmd = HideBarCmd(state.count, false, tag)
        val disposable = imEngine.executeCommand(cmd)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { hideDisposable = null }
                .subscribe(::onHideBarSuccess, ::onHideBarError)
        hideDisposable = disposable
    }

    private fun onHideBarSuccess(result: Boolean) {
        view?.hideHideProgress()
    }

    private fun onHideBarError(e: Throwable) {
        logger.error(e)

        view?.hideHideProgress()
        view?.showErrorToast(e)
    }

    /**
     * Отменить скрытие
     */
    fun cancelHide() {
        // Disposing stops delivery, so onHideBarSuccess and onHideBarError are not called.
        hideDisposable?.dispose()
    }

    //endregion

}
