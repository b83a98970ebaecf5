/*
 * Defines the presenter and view of the end-of-broadcast screen: the presenter handles delete and
 * show taps, and the view toggles those buttons and lists viewers from a total count plus a set of
 * profiles.
 */
package com.renrero.next.live.views.endbroadcast;

import com.renrero.next.UserProfile;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

import java.util.Set;

public interface EndBroadcastContract {
    public interface EndBroadcastPresenter extends BasePresenter {
        void onDeleteClicked();

        void onShowClicked();
    }

    public interface EndBroadcastView extends BaseView<EndBroadcastPresenter> {
        void setDeleteButtonVisibility(boolean visible);

        void setViewButtonVisibility(boolean visible);

        void showUsers(int i, Set<UserProfile> set);
    }
}
