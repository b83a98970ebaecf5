package com.renrero.next.live.views.g;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;

/**
 * Contract between the live screen's menu button and the presenter of the broadcast's actions.
 */
public interface BottomContract {

    interface BottomPresenter extends BasePresenter {

        void setStat(LiveStatNew stat);
    }

    interface LiveMenuPresenter extends BottomPresenter {

        /** Refreshes the flags below and then asks the view to show the menu. */
        void loadMenuState();

        boolean isOwner();

        boolean isAddedToMyVideos();

        boolean isBlockedInLive();

        boolean canAddVideo();

        boolean isOwnerAvailable();

        boolean isNotificationsBlocked();

        void setNotificationsBlocked(boolean block);

        void saveToMyVideos();

        void removeFromMyVideos();

        void addBan();

        void removeBan();

        void copyLink();

        void share();

        void report();
    }

    interface BottomView extends BaseView<LiveMenuPresenter> {

        void showMenu();
    }
}
