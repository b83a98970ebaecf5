/*
 * Declares the view and presenter types for the live error screen, plus RetryListener, which the
 * retry button calls.
 */
package com.renrero.next.live.views.error;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

public interface ErrorContract {
    interface ErrorView2 extends BaseView<ErrorPresenter> {

    }

    interface ErrorPresenter extends BasePresenter {

    }

    interface RetryListener {
        void onRetry();
    }

}
