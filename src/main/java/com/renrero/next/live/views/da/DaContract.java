/*
 * Declares the two halves of the donation dialog: the presenter takes the amount, comment, chosen
 * way to pay and fields from the dialog and checks them, and the view shows whichever step the
 * presenter picks, with progress and errors, and closes itself through dismiss.
 */
package com.renrero.next.live.views.da;

import com.renrero.next.api.models.DonationAlertsField;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

import java.util.List;
import java.util.Map;

/**
 * Contract between the donation dialog of the live screen and DaPresenter.
 */
public interface DaContract {
    interface Presenter extends BasePresenter {
        void startDonation(int amount, String comment);

        boolean isAmountValid(int amount);

        boolean isCommentValid(String comment);

        void selectPayin(int position);

        void retry();

        int getMinAmount();

        int getMaxCommentLength();

        void submitPayment();
    }

    interface View extends BaseView<Presenter> {
        void showProgress(boolean show);

        void hideError();

        void showError(String error);

        void hideInputs();

        void hideForms();

        void showAmountForm();

        void showPayinsForm();

        void showFieldsForm();

        void showMobileConfirmation();

        void setMaxCommentLength(int length);

        void setAmountState(boolean error, boolean focused);

        void setAmount(int amount);

        void setPayins(List<String> titles);

        /**
         * The position is an index into the titles last given to setPayins.
         */
        void setPayinSelection(boolean enabled, int position, boolean animate);

        /**
         * The email field, which may be null, comes before the other fields, which are keyed by a
         * string.
         */
        void setFields(DonationAlertsField email, Map<String, DonationAlertsField> fields);

        void dismiss();
    }

    /**
     * The view the live screen creates for the dialog.
     */
    interface DaViewContract extends View {
    }
}
