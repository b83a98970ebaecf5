package com.renrero.next.live.views.write;

import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.gifts.GiftSheetContract;

/**
 * The write bar under a live screen and its presenter. Over the camera, a touch on the preview
 * and the mask state reach the bar through the screen.
 */
public interface WriteContract {

    interface WritePresenter extends BasePresenter {

        void setStat(LiveStatNew stat);

        /** A like from the bar flies through the like view. */
        void setLikePresenter(LikeContract.LikePresenter likePresenter);

        /** What is written in the bar goes to the live chat. */
        void setChatPresenter(LiveChatContract.LiveChatPresenter chatPresenter);

        /** The bar's gift button opens the gift sheet. */
        void setGiftSheetView(GiftSheetContract.GiftSheetView giftSheetView);

        /** The bar's gift button was tapped: the gift sheet shows. */
        void openGifts();

        /** The comment written in the bar goes to the broadcast's chat; an empty one is not sent. */
        void sendComment(String text);
    }

    interface WriteScreen extends BaseView<WritePresenter> {

        /**
         * The camera preview behind the bar was touched.
         */
        void onCameraTouched();

        /**
         * Shows the mask button on while a mask is applied.
         */
        void setMaskButtonState(boolean active);

        /**
         * Readies the bar for another broadcast.
         */
        void clear();
    }
}
