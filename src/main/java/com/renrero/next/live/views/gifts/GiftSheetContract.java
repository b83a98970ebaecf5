/*
 * Pairs the gift sheet's view with its presenter: the presenter loads gifts and balance, tracks
 * one selected gift and sends it. The view shows the adapter, balance and progress, and whether a
 * gift is chosen.
 */
package com.renrero.next.live.views.gifts;

import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.base.LiveStatNew;

/**
 * Contract between the live screen's gift sheet and its presenter.
 */
public interface GiftSheetContract {

    interface GiftSheetPresenter extends BasePresenter {

        CatalogedGift getSelectedGift();

        void selectGift(CatalogedGift gift);

        void sendGift();

        void cancelSending();

        void cancelLoading();

        void refreshGifts();

        void loadBalance();

        void onViewShown();

        void onViewHidden();

        LiveStatNew getStat();

        void setStat(LiveStatNew stat);
    }

    interface GiftSheetView extends BaseView<GiftSheetPresenter> {

        void setAdapter(GiftAdapter adapter);

        void setBalance(int balance);

        void setProgress(boolean visible);

        /**
         * True while a gift is chosen, which turns the send button on.
         */
        void setButtonSelectedState(boolean selected);

        void setHidden(boolean hidden);

        void onGiftsLoaded();
    }
}
