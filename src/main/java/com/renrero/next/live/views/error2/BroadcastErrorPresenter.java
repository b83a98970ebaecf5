/*
 * Passes the error screen's retry and cancel actions on to the broadcast presenter. It keeps no
 * state of its own, so its lifecycle methods do nothing.
 */
package com.renrero.next.live.views.error2;

import com.renrero.next.live.views.broadcast.BroadcastContract.BroadcastPresenter2;

public final class BroadcastErrorPresenter implements BroadcastErrorContract.ErrorPresenter {
    private BroadcastErrorContract.ErrorView2 errorView;
    private BroadcastPresenter2 broadcastPresenter;

    public BroadcastErrorPresenter(BroadcastErrorContract.ErrorView2 errorView) {
        this.errorView = errorView;
    }

    @Override
    public final void start() {
    }

    @Override
    public final void setBroadcastPresenter(BroadcastPresenter2 broadcastPresenter) {
        this.broadcastPresenter = broadcastPresenter;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void retry() {
        // Until setBroadcastPresenter is called, retry and cancel silently do nothing.
        if (this.broadcastPresenter != null)
            this.broadcastPresenter.retryBroadcast();
    }

    @Override
    public final void cancel() {
        if (this.broadcastPresenter != null)
            this.broadcastPresenter.cancelBroadcast();
    }
}
