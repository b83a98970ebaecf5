/*
 * Drives the dialogs-list header status from the engine's sync state. subscribeToEvents listens on
 * the main thread for two engine event types, handled by SyncStateHandler and SyncEventHandler,
 * the latter writing each event's state through setSyncState, and then seeds the state from the
 * engine. Every state or pendingRefresh change recomputes a HeaderInfo in getHeaderInfo and pushes
 * it to the HeaderView, when one exists, and to an optional state listener. The view lives from
 * onCreateView to onDestroyView, while the subscriptions live until onDestroy.
 */
package com.vk.im.ui.components.dialogs_header;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.vk.im.api.utils.NetworkBroadcastReceiver;
import com.vk.im.engine.ImEngine;
import com.vk.im.engine.events.DialogSyncEvent;
import com.vk.im.engine.events.SyncEvent;
import com.vk.im.engine.models.SyncState;
import com.vk.im.ui.components.ViewComponent;
import com.vk.im.ui.components.dialogs_header.vc.HeaderInfo;
import com.vk.im.ui.components.dialogs_header.vc.HeaderView;
import com.vk.im.ui.components.dialogs_header.vc.HeaderViewListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

@UiThread
public final class DialogsHeader extends ViewComponent {
    @NonNull
    private final ImEngine engine;
    @NonNull
    private final CompositeDisposable disposables;

    @Nullable
    private HeaderView headerView;
    @NonNull
    private final NoopHeaderListener emptyListener;
    /**
     * Stays DISCONNECTED until subscribeToEvents reads the engine's current state.
     */
    @NonNull
    private SyncState syncState;
    /**
     * While the state is CONNECTED, a true value makes the header show REFRESHING instead.
     */
    private boolean pendingRefresh;
    @Nullable
    private HeaderStateListener stateListener;

    public DialogsHeader(@NonNull ImEngine engine) {
        this.engine = engine;
        this.disposables = new CompositeDisposable();

        this.headerView = null;
        this.emptyListener = new NoopHeaderListener();
        this.syncState = SyncState.DISCONNECTED;
        this.pendingRefresh = false;
        this.stateListener = null;
    }

    /**
     * Package-private so the event handlers in this package can push new states; each call redraws
     * at once.
     */
    final void setSyncState(@NonNull SyncState syncState) {
        this.syncState = syncState;
        updateHeader();
    }

    public final void setStateListener(@Nullable HeaderStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public final void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
        updateHeader();
    }

    @Nullable
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable ViewStub viewStub, @Nullable Bundle savedInstanceState) {
        headerView = new HeaderView();
        // The view gets a listener that adds no behaviour of its own, so view callbacks have a
        // target from the start.
        headerView.setListener(emptyListener);
        final View root = headerView.inflate(viewStub);
        // inflate itself shows CONNECTING, so this call replaces that placeholder with the current
        // state.
        updateHeader();
        return root;
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        headerView.setListener(null);
        headerView = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear disposes the held subscriptions; dispose then makes the container dispose anything
        // added later.
        disposables.clear();
        disposables.dispose();
    }

    public final void subscribeToEvents() {
        Disposable disposable1 = engine.observeEvents()
                .ofType(SyncEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SyncStateHandler(this));

        Disposable disposable2 = engine.observeEvents()
                .ofType(DialogSyncEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SyncEventHandler(this));

        // Each call adds a new pair to the container, which onDestroy ends.
        disposables.addAll(disposable1, disposable2);

        // Read after subscribing, so a change made between this read and the subscription is not
        // missed.
        setSyncState(engine.getSyncState());
    }

    @NonNull
    public final HeaderInfo getHeaderInfo() {
        // Example: CONNECTED with pendingRefresh true gives REFRESHING; DISCONNECTED while
        // NetworkBroadcastReceiver reports no connection gives WAIT_FOR_NETWORK; any state not
        // listed falls back to CONNECTING.
        switch (syncState) {
            case REFRESHING:
                return HeaderInfo.REFRESHING;
            case CONNECTED:
                return pendingRefresh ? HeaderInfo.REFRESHING : HeaderInfo.CONNECTED;
            case DISCONNECTED:
            case CONNECTING:
                if (NetworkBroadcastReceiver.isConnected()) {
                    return HeaderInfo.CONNECTING;
                }
                return HeaderInfo.WAIT_FOR_NETWORK;
            default:
                return HeaderInfo.CONNECTING;
        }
    }

    final void updateHeader() {
        final HeaderInfo headerInfo = getHeaderInfo();
        // The view is null before onCreateView and after onDestroyView, yet the state listener is
        // still notified then.
        if (headerView != null) {
            headerView.showHeaderInfo(headerInfo);
        }
        if (stateListener != null) {
            stateListener.onHeaderInfoChanged(headerInfo);
        }
    }

    // Делегат ничего не делает
    private final class NoopHeaderListener implements HeaderViewListener { }
}
