/*
 * Loads the next page of dialogs from the network through the engine's async command, then hands
 * off to the cache path. The command's own result is discarded. onSuccess clears the loading and
 * refreshing flags and calls owner.loadMoreFromCache with the same since weight. The dialogs shown
 * therefore come from a later cache read, not from the network response. onCancel disposes the
 * subscription.
 */
package com.vk.im.ui.components.dialogs_list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.engine.ImEngine;
import com.vk.im.engine.commands.dialogs.DialogsGetArgs;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.log.LogFactory;
import com.vk.im.log.Logger;
import com.vk.im.ui.components.common.CommonUiUtils;
import com.vk.im.ui.components.dialogs_list.vc_impl.DialogsListViewController;
import com.vk.im.ui.utils.ui_queue_task.UiQueueTask;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;

class TaskLoadMoreViaNetwork extends UiQueueTask {

    private static final Logger log = LogFactory.getLogger(TaskLoadMoreViaNetwork.class);


    @NonNull
    private final DialogsListComponent owner;
    @NonNull
    private final Weight since;
    private final int limit;
    /**
     * Subscription returned by executeAsync in onExecute, disposed by onCancel; it stays null
     * until onExecute has run.
     */
    @Nullable
    private Disposable disposable;


    public TaskLoadMoreViaNetwork(@NonNull DialogsListComponent owner,
                                  @NonNull Weight since,
                                  int limit) {
        this.owner = owner;
        this.since = since;
        this.limit = limit;
    }

    @Override
    protected final void onError(Throwable e) {
        log.error(e);
        DialogsListViewController viewController = owner.getViewController();
        if (viewController != null) {
            CommonUiUtils.showError(e);
        }
    }

    @Override
    protected final void onExecute() {
        final ImEngine engine = owner.getEngine();
        final DialogsFilter filter = owner.getFilter();
        final Object tag = DialogsListComponent.getTag();

        // Get dialogs from network
        DialogsGetArgs networkCmd = new DialogsGetArgs(since, filter, limit, Source.NETWORK, true, tag);
        // The BiConsumer receives either a value or an error. The value is ignored, and only
        // whether the error is null decides the outcome.
        disposable = engine.executeAsync(this, new DialogsGetCmd(networkCmd)).subscribe(new BiConsumer() {
            @Override
            public final void accept(Object dummy, Object error) throws Exception {
                // Return result into UI thread
                Throwable throwable = (Throwable) error;
                if (throwable == null) {
                    // Null is posted because onSuccess never reads its argument.
                    postResult(null);
                } else {
                    postError(throwable);
                }
            }
        });
    }

    @Override
    protected final void onSuccess(Object o) {
        final DialogsListState state = owner.getState();

        // Reset corresponding flags
        state.loadingHistory = false;
        // refreshing is cleared here as well as loadingHistory, so a refresh that ended up loading
        // through this path is also marked done.
        state.refreshing = false;

        // Register result
        owner.loadMoreFromCache(this, since);
    }

    @Override
    protected final void onCancel() {
        if (disposable != null) {
            // Stops delivery of the result. The disposable is null if onExecute never ran.
            disposable.dispose();
        }
    }


    @Override
    public String toString() {
        return "TaskLoadMoreViaNetwork{" +
                "mSince=" + since +
                ", mLimit=" + limit +
                '}' + ' ' + super.toString();
    }

}
