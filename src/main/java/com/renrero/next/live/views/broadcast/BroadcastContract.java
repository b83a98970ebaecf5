/*
 * Declares the two sides of the broadcast screen. The presenter retries, cancels or finishes the
 * stream and decides on back presses and on closing. The screen is filled by the presenter, which
 * adds its child views (countdown, error, likes, bottom panel, spectators, chat, writing,
 * donations) and drives the fade, background, progress and close button. Each add method returns
 * that child's own contract view, so the presenter can bind the child presenters to it.
 */
package com.renrero.next.live.views.broadcast;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.countdown.CountdownContract;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.endbroadcast.EndBroadcastContract;
import com.renrero.next.live.views.error2.BroadcastErrorContract;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.write.WriteContract;

/**
 * Contract between the broadcast screen, shown over the camera while the user streams, and the
 * presenter that runs the broadcast.
 */
public interface BroadcastContract {

    interface BroadcastPresenter2 extends BasePresenter {

        void retryBroadcast();

        void cancelBroadcast();

        /**
         * True when the presenter took the back press.
         */
        boolean handleBackPress();

        /**
         * True while a running broadcast should be closed only after the user confirms.
         */
        boolean shouldConfirmClose();

        void finish();
    }

    interface BroadcastScreen extends BaseView<BroadcastPresenter2> {

        /**
         * The flag of each add method says whether the child appears animated or at once.
         */
        CountdownContract.View2 addCancelView(boolean animated);

        BroadcastErrorContract.ErrorView2 addContentView(boolean animated);

        LikeContract.LikeView addFlyView(boolean animated);

        EndBroadcastContract.EndBroadcastView addBottomPanel(boolean animated);

        SpectatorsContract.SpectatorsView addSpectatorsView(boolean animated);

        LiveChatContract.LiveChatView addChatView(boolean animated);

        WriteContract.WriteScreen addWriteView(boolean animated);

        DonationContract.DonationView addDonationView(boolean animated);

        void setFadeDimmed(boolean animated);

        void setFadeVisible(boolean animated);

        void animateBackgroundIn(boolean animated);

        void animateBackgroundOut(boolean animated);

        void showProgress();

        void hideProgress();

        void showCloseButton();

        /**
         * These redeclare BaseView's default methods as abstract, so each screen has to implement
         * stop, pause and resume itself.
         */
        void stop();

        void pause();

        void resume();

        void reset();
    }
}
