/*
 * Declares the contract for the live donation overlay: the view hosts item views that the
 * presenter hands it. The presenter takes incoming gifts and super messages, and items call back
 * into it to open a profile, request updates, skip the shown entry or clear pending ones.
 */
package com.renrero.next.live.views.donation;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.CatalogedGift;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;
import com.renrero.next.live.views.donation.item.DonationItemView;

public interface DonationContract {
    interface DonationPresenter extends DonationEvents {
        void openProfile(int userId);

        void subscribeToUpdates();

        void skipCurrent();

        void clearQueues();
    }

    interface DonationEvents extends BasePresenter {
        void addGift(CatalogedGift gift, UserProfile userModel, int realSendedPrice);

        void addSuperMessage(String text, UserProfile userModel);
    }

    interface DonationView extends BaseView<DonationPresenter> {
        void addItem(DonationItemView itemView);

        void clearQueues();
    }
}
