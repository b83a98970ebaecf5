/*
 * Runs a screen that lists dialogs. It keeps all list data in a DialogsListState and routes work
 * through three UiQueueTaskExecutor queues. It listens to engine events on the main thread and
 * pushes view models to a DialogsListViewController. setFilter and restart drive startObserving,
 * which builds fresh queues and disposables, resets state and posts TaskLoadInit; stopObserving
 * cancels and replaces them. onStart and onStop only subscribe to and unsubscribe from events.
 * Event callbacks merge changes into state, reapply the view model and call refreshExpired, which
 * may post one background task guarded by state.refreshing.
 */
package com.vk.im.ui.components.dialogs_list

import android.content.Context
import android.support.annotation.UiThread
import com.vk.core.extensions.valuesList
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsMsgReceiveEnabledChangeViaBgCmd
import com.vk.im.engine.commands.dialogs.DialogNotificationsCmd
import com.vk.im.engine.commands.etc.GetMembersCommand
import com.vk.im.engine.models.ContentIds
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.typing.MemberComposing
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.im.engine.utils.collection.IntSet
import com.vk.im.engine.utils.collection.SparseArrayUtils
import com.vk.im.log.LogFactory
import com.vk.im.ui.components.BaseComponent
import com.vk.im.ui.components.ViewController
import com.vk.im.ui.components.common.DialogActionsFactory
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask
import com.vk.im.ui.utils.ui_queue_task.UiQueueTaskExecutor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Компонент отвечающий за отображение списка диалогов
 *
 * @param b Билдер
 */
@UiThread
open class DialogsListComponent(b: DialogsListBuilder) : BaseComponent() {

    /**
     * Kept outside state so it survives state.reset(). startObserving and changeFilter copy it
     * into state.filter, onDialogsLoaded reapplies it to the history, and openDialog maps it to a
     * ref string.
     */
    private var filter: DialogsFilter = DialogsFilter.ALL

    /**
     * Tasks from postUi go to uiQueue and tasks from postBackground go to backgroundQueue. Dialog
     * action tasks go to dialogActionsQueue, which is the only queue cancelled by task type.
     */
    private var uiQueue = UiQueueTaskExecutor()
    private var backgroundQueue = UiQueueTaskExecutor()
    private var dialogActionsQueue = UiQueueTaskExecutor()

    private val context: Context = b.context
    private val engine: ImEngine = b.engine
    private val uiRouter = b.uiRouter
    private val selectionMode = b.selectionMode
    /**
     * Taken from engine.config.dialogsPageSize. It is passed to TaskLoadInit,
     * TaskLoadMoreViaCache, TaskLoadMoreViaNetwork and buildLoadParams.
     */
    private val listMode: Int = engine.config.dialogsPageSize

    /**
     * Created in startObserving. loadMember and stopObserving need it to be set first;
     * stopObserving is only reached when state.loaded is true, which startObserving sets after
     * creating it.
     */
    private lateinit var disposables: CompositeDisposable
    /**
     * Null or disposed means no live event subscription.
     */
    private var dialogsSubscription: Disposable? = null

    private val observer = DialogsListListenerImpl(this)
    private val state = DialogsListState()

    private var listener: DialogsListListener? = null

    fun getEngine(): ImEngine = engine

    fun getViewController(): DialogsListViewController? = view as DialogsListViewController?

    private fun resetState() {
        cancelLoading()
        cancelLoadingCache()
        cancelDialogActionTasks()
        uiQueue.clear()
        backgroundQueue.clear()
        dialogActionsQueue.clear()
        state.reset()
        state.clearTypingStates()
        state.initial = true
        state.loadingHistory = false
        state.refreshing = false
        state.scrollParams = null
        if (isViewAttached) {
            updateView()
        }
        if (engine.isCredentialsValid) {
            postUi(this,
                    TaskLoadInit(this,
                            listMode))
        }
    }

    /**
     * Only TaskReturnToDialogViaNetwork is cancelled here; ClearAndLeaveDialogTask is cancelled
     * through cancelLoading.
     */
    private fun cancelDialogActionTasks() {
        dialogActionsQueue.cancelByType(TaskReturnToDialogViaNetwork::class.java)
    }

    private fun postUi(payload: Any?, task: UiQueueTask<*>) {
        uiQueue.add(payload, task)
    }

    private fun postBackground(payload: Any?, task: UiQueueTask<*>) {
        backgroundQueue.add(payload, task)
    }

    /**
     * Throws if state is already loaded, so setFilter and restart stop first. Without valid
     * credentials it returns before setting loaded, and later stop calls are then skipped. New
     * executors replace any that stopObserving cancelled.
     */
    private fun startObserving() {
        if (state.loaded) {
            throw IllegalStateException("Already observing")
        }
        if (!engine.isCredentialsValid) {
            return
        }
        uiQueue = UiQueueTaskExecutor()
        backgroundQueue = UiQueueTaskExecutor()
        dialogActionsQueue = UiQueueTaskExecutor()
        disposables = CompositeDisposable()
        // reset() wipes the state, so the filter and the loaded flag must be set after it.
        state.reset()
        resetState()
        state.filter = filter
        state.loaded = true
        setLoading(false)
        subscribeDialogs()
    }

    /**
     * Tears down in the reverse order of startObserving. Each cancelled executor is replaced with
     * a new one, so anything posted afterwards goes to a live queue. state.reset() also clears
     * loaded, which allows startObserving to run again.
     */
    private fun stopObserving() {
        unsubscribeDialogs()
        disposables.dispose()
        disposables = CompositeDisposable()
        cancelLoading()
        cancelLoadingCache()
        cancelDialogActionTasks()
        uiQueue.cancel()
        uiQueue = UiQueueTaskExecutor()
        backgroundQueue.cancel()
        backgroundQueue = UiQueueTaskExecutor()
        dialogActionsQueue.cancel()
        dialogActionsQueue = UiQueueTaskExecutor()
        state.reset()
        setLoading(false)
        if (isViewAttached) {
            updateView()
        }
    }

    private fun subscribeDialogs() {
        // Returning early keeps onStart from adding a second subscription after startObserving has
        // already subscribed.
        if (dialogsSubscription != null && !dialogsSubscription!!.isDisposed) {
            return
        }
        dialogsSubscription = engine.observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(DialogsListEventConsumer(this))
    }

    private fun unsubscribeDialogs() {
        if (dialogsSubscription == null) {
            return
        }
        dialogsSubscription!!.dispose()
        dialogsSubscription = null
    }

    /**
     * Casts view without a null check, so callers must have a view attached. Initial state only
     * resets the controller. Otherwise the full view model is applied and any scroll position
     * saved in onDetach is restored.
     */
    private fun updateView() {
        val vc = view as DialogsListViewController
        if (state.initial) {
            vc.resetState()
        } else {
            vc.applyState(
                    "First setup",
                    state.toViewModel())
            state.scrollParams?.let { vc.restoreScroll(it) }
        }
        // Cleared on both branches, so a saved scroll position is restored at most once.
        state.scrollParams = null
        (view as DialogsListViewController).setComposings(state.typingStates)
    }

    fun changeComposingBegin(dialogId: Int, composing: MemberComposing) {
        postUi(this, TaskInvalidateComposingBeginViaEvent(this, dialogId, composing))
    }

    /**
     * Exactly one id list gets the member, chosen by the first matching type. A member of none of
     * the three types leaves ContentIds empty. The load uses Source.ACTUAL and waits for the
     * network.
     */
    fun loadMember(member: Member) {
        val ids = ContentIds()
        when {
            member.isUser -> ids.userIds.add(member.id)
            member.isGroup -> ids.groupIds.add(member.id)
            member.isEmail -> ids.emailIds.add(member.id)
        }
        val command = GetMembersCommand.Builder()
                .setIds(ids)
                .setSource(Source.ACTUAL)
                .setAwaitNetwork(true)
                .setChangerTag(TAG)
                .build()
        // Results are handled on the main thread, where state is read. The disposable joins
        // disposables, so stopObserving disposes any load still pending.
        val disposable = engine.executeCommand(command)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ membersInfo ->
                    state.membersInfo.mergeWith(membersInfo)
                    val viewController = view as DialogsListViewController?
                    if (viewController != null) {
                        viewController.setComposings(state.typingStates)
                    }
                }, { log.error(it) })
        disposables.add(disposable)
    }

    /**
     * Ignored while the list is still initial. Both missed and cached ids are checked against the
     * history, but only cached dialogs are copied into it.
     */
    fun onDialogsLoaded(db: EntityIntMap<Dialog>) {
        if (state.initial) {
            return
        }
        val dialogs = state.history
        val dialogIds = IntArraySet()
        dialogIds.addAll(db.missed)
        SparseArrayUtils.collectKeys(db.cached, dialogIds)
        var changedDialogIds: IntSet? = null
        // Example: cached {1, 2}, missed {3}, history holding 2 and 3 gives changed ids {2, 3};
        // only dialog 2 is then updated.
        for (i in 0 until dialogIds.size()) {
            val id = dialogIds.get(i)
            if (dialogs.hasDialog(id)) {
                if (changedDialogIds == null) {
                    changedDialogIds = IntArraySet()
                }
                changedDialogIds.add(id)
            }
        }
        // An empty changed set, whether or not the set was ever allocated, ends the method with no
        // view update.
        if (changedDialogIds == null) {
            changedDialogIds = IntCollectionUtils.emptySet()
        }
        if (changedDialogIds.isEmpty()) {
            return
        }
        val history = state.history
        for (dialog in db.cached.valuesList()) {
            for (updating in history.list) {
                val id = updating.id
                if (id == dialog.id) {
                    updating.copyFrom(dialog)
                    history.expired.remove(id)
                    // The expired mark is always removed first and re-added only if the new batch
                    // lists the id as expired, so a fresh copy clears an old mark.
                    if (db.expired.contains(updating.id)) {
                        history.expired.add(id)
                    }
                }
            }
        }
        // The filter is reapplied after entries change, so updated dialogs are re-sorted into or
        // out of the filtered view before the view model is built.
        state.history.setFilter(filter)
        val v = view as DialogsListViewController?
        v?.applyState(this, state.toViewModel())
        refreshExpired(this)
    }

    /**
     * Does nothing until state is loaded. Any earlier progress is dismissed before the new one is
     * shown, and the task goes to dialogActionsQueue.
     */
    fun onDialogClick(dialog: Dialog) {
        if (state.loaded) {
            val vc = view as DialogsListViewController?
            vc?.dismissProgress()
            vc?.showClearHistoryProgress(dialog)
            dialogActionsQueue.add(this, ClearDialogTask(this, dialog.id))
        }
    }

    fun openDialog(dialog: Dialog, membersInfo: MembersSimpleInfo) {
        // Any filter other than ALL or UNREAD is reported as "unknown".
        val ref = when (filter) {
            DialogsFilter.ALL -> "list_all"
            DialogsFilter.UNREAD -> "list_unread"
            else -> "unknown"
        }

        uiRouter.dialogNavigation().openDialogExtWithRef(context, DialogExt(dialog, MembersInfo(membersInfo)), ref)
    }

    fun onDialogClickLeave(dialog: Dialog, deleteAllMessages: Boolean) {
        if (state.loaded) {
            val vc = view as DialogsListViewController?
            vc?.dismissProgress()
            vc?.showLeaveProgress(dialog, deleteAllMessages)
            dialogActionsQueue.add(this,
                    ClearAndLeaveDialogTask(this,
                            deleteAllMessages,
                            dialog.id))
        }
    }

    /**
     * Unlike changeFilter, this fully restarts observation and reloads from scratch, even when the
     * filter is unchanged.
     */
    fun setFilter(newFilter: DialogsFilter) {
        if (state.loaded) {
            stopObserving()
        }
        filter = newFilter
        startObserving()
    }

    fun setListener(listener: DialogsListListener?) {
        this.listener = listener
    }

    /**
     * The lambda is invoked at once. The task gets an empty dialog id list plus the source and
     * ready values of the pending request, and it is posted with the request's payload.
     */
    fun invalidateEntities(task: DialogsListState.PendingRequest) {
        val ft = {
            TaskInvalidateEntitiesViaCache.Builder()
                    .setHost(this)
                    .setDialogIds(IntCollectionUtils.emptyList())
                    .setSource(task.source)
                    .setReady(task.ready)
                    .build()
        }
        postUi(task.payload, ft())
    }

    /**
     * Returns early while the list is initial, while a history load is running, or when no earlier
     * history exists.
     */
    fun invalidateHistoryIfNeeded(payload: Any?) {
        if (state.initial) {
            return
        }
        if (state.loadingHistory) {
            return
        }
        if (!state.history.hasHistoryBefore) {
            return
        }
        // More history in cache is read from there, starting after the last item's weight. An
        // empty list starts from Weight.minimum().
        val cached = state.history.hasHistoryBeforeCached
        // The cached branch returns first, so by the time this is checked it only depends on
        // refreshing being false.
        val full = (!state.refreshing && !state.history.hasHistoryBeforeCached)
        if (cached) {
            loadMoreFromCache(payload, if (state.history.list.isEmpty()) Weight.minimum() else
                    state.history.list[state.history.list.size - 1].weight)
            return
        }
        if (full) {
            var weight: Weight? = null
            // Scans from the bottom for the last dialog that has a latest message entry. Example:
            // with three dialogs where only indices 0 and 1 have entries, the weight of index 1 is
            // used.
            for (i in state.history.list.indices.reversed()) {
                val unseenDialog = state.history.list[i]
                val itEntry = state.history.latestMsg.get(unseenDialog.id)
                if (itEntry != null) {
                    weight = unseenDialog.weight.copy()
                    break
                }
            }
            // With no such dialog, the network load starts from Weight.maximum().
            if (weight == null) {
                weight = Weight.maximum()
            }
            if (!state.initial && !state.refreshing) {
                // Both flags are set before posting, so repeated calls return early until they are
                // cleared.
                state.loadingHistory = true
                state.refreshing = true
                postBackground(payload, TaskLoadMoreViaNetwork(this, weight, listMode))
            }
        }
    }

    /**
     * While loadingHistory is set, further calls are dropped.
     */
    fun loadMoreFromCache(payload: Any?, weight: Weight) {
        if (!state.loadingHistory) {
            state.loadingHistory = true
            postUi(payload, TaskLoadMoreViaCache(this, weight, listMode))
        }
    }

    fun invalidateHistory(payload: Any?, weight: Weight, unseen: Int,
                                   collapseEnabled: Boolean) {
        postUi(payload, TaskInvalidateHistoryViaCache(this, weight, unseen, collapseEnabled))
    }

    /**
     * The first id that has a latest message triggers one full cache invalidation and ends the
     * scan; ids not in the history are ignored.
     */
    fun invalidateIfHistoryContains(payload: Any?, ids: IntCollection) {
        for (i in 0 until ids.size()) {
            val id = ids.get(i)
            if (state.history.latestMsg.get(id) != null) {
                invalidateAllViaCache(payload)
                return
            }
        }
    }

    fun setLoading(loading: Boolean) {
        listener?.onLoadingChanged(loading)
    }

    fun changeComposingEnd(dialogId: Int, composing: MemberComposing) {
        uiQueue.add(null, TaskInvalidateComposingEndFromEvent(this, dialogId, composing))
    }

    /**
     * Only users already held in membersInfo are updated; other users in the map are ignored. If
     * none match, neither refresh nor view update happens.
     */
    fun onComposingUsersChanged(users: EntityIntMap<User>) {
        if (state.initial) {
            return
        }
        val changedUserIds = state.membersInfo.users.getPresentIdsIn(users)
        if (changedUserIds.isEmpty()) {
            return
        }
        state.membersInfo.users.copyEntries(users, changedUserIds)
        refreshExpired(this)
        val viewController = view as DialogsListViewController?
        if (viewController != null) {
            viewController.applyState(this, state.toViewModel())
        }
    }

    fun onDialogAction(dialog: Dialog) {
        if (state.loaded) {
            val vc = view as DialogsListViewController?
            vc?.dismissProgress()
            vc?.showReturnProgress(dialog)
            dialogActionsQueue.add(this, TaskReturnToDialogViaNetwork(this, dialog.id))
        }
    }

    fun onDialogInfo(dialog: Dialog, info: MembersSimpleInfo) {
        listener?.onDialogOpened(dialog, info)
    }

    /**
     * Closes open menus, then sends a notifications change in which the muted flag is the negation
     * of value and the dialog's current sound setting is kept.
     */
    fun onDialogSoundChanged(dialog: Dialog, value: Boolean) {
        (view as DialogsListViewController).dismissAll()
        val ac = DialogNotificationsCmd.Builder()
                .setPeerId(dialog.id)
                .setMuted(!value, -1L)
                .setUseSound(dialog.notificationsIsUseSound)
                .build()
        engine.executeCommand(ac)
    }

    /**
     * A no-op when the filter is the same. Otherwise observation keeps running, the list is
     * rebuilt from cache with TaskInvalidateAllViaCache(true), and the listener is notified.
     */
    fun changeFilter(newFilter: DialogsFilter) {
        if (filter != newFilter) {
            filter = newFilter
            state.filter = filter
            postUi(this, TaskInvalidateAllViaCache(this, true))
            listener?.onFilterChanged(newFilter)
        }
    }

    /**
     * Registers the observer, then pushes the current state, including any scroll position saved
     * by onDetach.
     */
    final override fun onAttach(viewController: ViewController) {
        val vc = viewController as DialogsListViewController
        super.onAttach(vc)
        vc.setListener(observer)
        updateView()
    }

    fun invalidateAllViaCache(payload: Any?) {
        postUi(payload, TaskInvalidateAllViaCache(this, false))
    }

    fun onGroupsChanged(groups: EntityIntMap<Group>) {
        if (state.initial) {
            return
        }
        val changedGroupIds = state.membersInfo.groups.getPresentIdsIn(groups)
        if (changedGroupIds.isEmpty()) {
            return
        }
        state.membersInfo.groups.copyEntries(groups, changedGroupIds)
        refreshExpired(this)
        val viewController = view as DialogsListViewController?
        if (viewController != null) {
            viewController.applyState(this, state.toViewModel())
        }
    }

    fun showActions(dialog: Dialog) {
        val actions = DialogActionsFactory.create(dialog,
                state.membersInfo.emails)
        (view as DialogsListViewController).dismissActionsMenu()
        (view as DialogsListViewController).showActionsMenu(dialog, actions)
    }

    fun changeDialogMsgReceive(dialog: Dialog, value: Boolean) {
        (view as DialogsListViewController).dismissAll()
        val ab = DialogsMsgReceiveEnabledChangeViaBgCmd.Builder()
                .setDialog(dialog)
                .setEnabled(value)
                .build()
        engine.executeCommand(ab)
    }

    /**
     * Saves the scroll position so the next updateView can restore it once.
     */
    final override fun onDetach(viewController: ViewController) {
        val vc = viewController as DialogsListViewController
        super.onDetach(vc)
        vc.setListener(null)
        state.scrollParams = vc.scrollParams
    }

    /**
     * Skipped entirely while a refresh is running. Invalid history posts TaskUpdateExpired and
     * sets refreshing. Because of that, the missing-members request below only runs when no
     * expired update was posted, so each call posts at most one background task.
     */
    fun refreshExpired(payload: Any?) {
        if (state.refreshing) {
            return
        }
        val hasExpired = !state.isHistoryValid()
        var needReset = true
        // hasExpired and the repeated validity check are both computed from
        // state.isHistoryValid(), so this branch runs when history is invalid and the list is
        // neither initial nor refreshing.
        if (hasExpired && !state.initial && !state.refreshing && !state.isHistoryValid()) {
            state.refreshing = true
            setLoading(true)
            postBackground(payload, TaskUpdateExpired(this, state.buildLoadParams(listMode)))
        }
        // refreshing may have just been set above, which blocks this branch in the same call.
        if (state.membersInfo.hasMissed() && !state.initial && !state.refreshing && state.membersInfo.hasMissed()) {
            val request: DialogsListState.PendingRequest
            if (!state.membersInfo.hasMissed()) {
                request = DialogsListState.PendingRequest(ContentIds())
            } else {
                request = DialogsListState.PendingRequest(state.membersInfo.getMissed())
            }
            request.payload = payload
            if (!state.initial && !state.refreshing && state.membersInfo.hasMissed()) {
                state.refreshing = true
                postBackground(request.payload, TaskInvalidateEntityViaNetwork(this, request.source))
            }
        }
        val history = state.history
        // Example: an empty list with hasHistoryBefore true keeps needReset true, so resetState
        // reloads from TaskLoadInit. An empty list with no earlier history, or any non-empty list,
        // is left as is.
        if (history.isEmpty()) {
            // Пустой список при наличии более ранней истории требует полной перезагрузки
            if (!history.hasHistoryBeforeCached && !history.hasHistoryBefore) {
                needReset = false
            }
        } else {
            needReset = false
        }
        if (needReset) {
            resetState()
        }
    }

    fun createShortcut(dialog: Dialog) {
        (view as DialogsListViewController).dismissAll()
        listener?.onCreateShortcut(dialog)
    }

    fun onClearHistory(dialog: Dialog) {
        (view as DialogsListViewController).dismissAll()
        listener?.onDialogRemoved(dialog)
    }

    /**
     * Events are not received between onStop and onStart, so a non-initial list is re-read from
     * cache on start.
     */
    final override fun onStart() {
        subscribeDialogs()
        if (!state.initial) {
            uiQueue.add(this, TaskInvalidateAllViaCache(this, false))
        }
    }

    final override fun onStop() {
        unsubscribeDialogs()
    }

    /**
     * Stops only when loaded, since teardown needs disposables, which exists only after
     * startObserving.
     */
    final override fun onDestroy() {
        super.onDestroy()
        if (state.loaded) {
            stopObserving()
        }
    }

    fun getFilter(): DialogsFilter {
        return filter
    }

    fun getSelectionMode(): SelectionMode {
        return selectionMode
    }

    fun getListMode(): Int {
        return listMode
    }

    fun getState(): DialogsListState {
        return state
    }

    /**
     * Does nothing if observation never started or was stopped.
     */
    fun restart() {
        if (state.loaded) {
            stopObserving()
            startObserving()
        }
    }

    /**
     * Cancels only queued ClearAndLeaveDialogTask tasks.
     */
    fun cancelLoading() {
        dialogActionsQueue.cancelByType(ClearAndLeaveDialogTask::class.java)
    }

    fun cancelLoadingCache() {
        dialogActionsQueue.cancelByType(ClearAndLeaveDialogTask::class.java)
    }

    fun scrollToTop() {
        if (isViewAttached) {
            (view as DialogsListViewController).scrollToTop()
        }
    }

    fun onLoadMoreEnd() {
        listener?.onLoadMoreEnd()
    }

    fun onLoadMoreStart() {
        listener?.onLoadMoreStart()
    }

    /**
     * TAG is the simple class name. It is used as the changer tag on member loads and returned by
     * getTag.
     */
    companion object {
        private val log = LogFactory.getLogger(DialogsListComponent::class.java)

        private val TAG = DialogsListComponent::class.java.simpleName

        @JvmStatic
        fun getTag(): Any {
            return TAG
        }
    }
}
