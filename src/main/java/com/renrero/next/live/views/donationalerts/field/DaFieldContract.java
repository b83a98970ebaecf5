package com.renrero.next.live.views.donationalerts.field;

import com.renrero.next.api.models.DonationAlertsField;
import com.renrero.next.live.base.BasePresenter;
import com.renrero.next.live.base.BaseView;

/**
 * Contract between a Donation Alerts input field and its presenter.
 */
public interface DaFieldContract {
    public interface DaFieldPresenter extends BasePresenter {
        /**
         * hasText tells whether the user has typed anything. When false, the prefilled value of
         * the field decides validity.
         */
        boolean validate(String text, boolean hasText);

        DonationAlertsField getField();
    }

    public interface DaFieldView extends BaseView<DaFieldPresenter> {
        /**
         * When isValue is true, hint is a prefilled value and is drawn darker than a placeholder.
         */
        void showHint(String hint, boolean isValue);

        /**
         * highlightError only has an effect when showFieldHint is false and valid is false.
         */
        void updateState(boolean valid, boolean showFieldHint, boolean highlightError);
    }
}
