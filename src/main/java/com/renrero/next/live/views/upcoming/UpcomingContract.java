/*
 * Pairs the upcoming view and presenter types, adding no members beyond BaseView and
 * BasePresenter.
 */
package com.renrero.next.live.views.upcoming;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

public interface UpcomingContract {

    interface UpcomingView extends BaseView<UpcomingPresenter> {

    }

    interface UpcomingPresenter extends BasePresenter {
    }
}
