package com.vk.notifications;

import com.vk.mvp.MvpContract;

/** The notifications tab's contract as its fragment names it. */
public interface NotificationsContract {

    interface Presenter extends MvpContract.BasePresenter {
    }

    interface View2 extends BaseNotificationsContract.View {
    }
}
