/*
 * Declares an error screen for a broadcast. Its presenter retries or cancels that broadcast
 * through a BroadcastPresenter2 it is given, and the view side adds nothing beyond BaseView.
 */
package com.renrero.next.live.views.error2;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.views.broadcast.BroadcastContract.BroadcastPresenter2;

public interface BroadcastErrorContract {

    interface ErrorPresenter extends BasePresenter {
        void setBroadcastPresenter(BroadcastPresenter2 broadcastPresenter);
        void retry();
        void cancel();

    }

    interface ErrorView2 extends BaseView<ErrorPresenter> {
    }
}
