/*
 * Declares the two halves of the live screen. LiveView builds child views and shows loading, error
 * and broadcast states, and LivePresenter2 exposes stream data and reacts to user and lifecycle
 * events. LiveContainer implements LiveView, and ProgressErrorStateMashine drives it through
 * onBroadcastStart, onOverlayShown, showError and hideLoading.
 */
package com.renrero.next.live.views.live;

import android.content.Context;

import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.g.BottomContract;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.da.DaContract;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.error.ErrorContract;
import com.renrero.next.live.views.extras.ExtraActionsContract;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.gifts.GiftSheetContract;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.upcoming.UpcomingContract;
import com.renrero.next.live.views.write.WriteContract;

public interface LiveContract {

    interface LiveView extends BaseView<LivePresenter2> {

        /**
         * Redeclared so that code holding a LiveView can reach a Context; in LiveContainer the
         * inherited View.getContext fulfils it.
         */
        @Override
        Context getContext();

        /**
         * In LiveContainer this destroys and detaches the views that the create methods added,
         * while the presenter stays attached.
         */
        void removeChildViews();

        /**
         * Each create method returns the child view for one part of the screen; LiveContainer
         * ignores keyboardSupport in the two it builds and returns null from the others.
         */
        LiveChatContract.LiveChatView createChatView(boolean keyboardSupport);

        LikeContract.LikeView createInfoView(boolean keyboardSupport);

        SpectatorsContract.SpectatorsView createSpectatorsView(boolean keyboardSupport);

        void setBackImage(String url);

        void onBroadcastStart();

        void onOverlayShown();

        void onViewReset();

        void hideLoading();

        void showError(String title, String message, ErrorContract.RetryListener retryListener);

        WriteContract.WriteScreen createWriteView(boolean keyboardSupport);

        GiftSheetContract.GiftSheetView createGiftsView(boolean keyboardSupport);

        DonationContract.DonationView createCounterView(boolean keyboardSupport);

        BottomContract.BottomView createBottomView(boolean keyboardSupport);

        ExtraActionsContract.ExtraActionsView createDonationView(boolean keyboardSupport);

        DaContract.DaViewContract createHeaderView();

        AddButtonContract.ButtonView createAddButtonView(boolean keyboardSupport);

        UpcomingContract.UpcomingView createUpcomingView(boolean keyboardSupport);
    }

    /**
     * LiveContainer calls pause, resume and destroy on this presenter; these come from
     * BasePresenter and are separate from the onPause and onResume declared here.
     */
    interface LivePresenter2 extends BasePresenter {

        VideoOwner getOwner();

        void showTitle(String title);

        void showDescription(String description);

        void showOwner(VideoOwner owner);

        void onBroadcastBegin();

        void onBroadcastEnd();

        int getViewerCount();

        int getLikeCount();

        void setChatEnabled(boolean enabled);

        boolean isLive();

        LiveStatNew getLiveStat();

        void onPlay();

        void onResume();

        void onPause();

        void onStop();

        void onRetry();

        void onErrorDismissed();

        void close();

        void refresh();

        void finishStat();

        void setAutoPlay(boolean autoPlay);
    }
}
