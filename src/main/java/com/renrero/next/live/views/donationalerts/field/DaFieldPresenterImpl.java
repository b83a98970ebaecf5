/*
 * Holds one donation form field and judges whether its input is valid, while the paired view draws
 * it. The constructor resets the field's defaultValue to an empty string, and the view overwrites
 * it on each edit. start() shows the prefilled value, or else the placeholder, as the input hint,
 * and shows the field's caption hint in a valid state.
 */
package com.renrero.next.live.views.donationalerts.field;

import android.text.TextUtils;

import com.renrero.next.api.models.DonationAlertsField;

public final class DaFieldPresenterImpl implements DaFieldContract.DaFieldPresenter {
    private DonationAlertsField donationField;
    private DaFieldContract.DaFieldView view;

    public DaFieldPresenterImpl(DonationAlertsField donationAlertsField, DaFieldContract.DaFieldView daFieldView) {
        this.view = daFieldView;
        this.donationField = donationAlertsField;
        this.donationField.defaultValue = "";
    }

    @Override
    public final DonationAlertsField getField() {
        return this.donationField;
    }

    @Override
    public final void start() {
        if (TextUtils.isEmpty(this.donationField.value)) {
            this.view.showHint(this.donationField.placeholder, false);
        } else {
            this.view.showHint(this.donationField.value, true);
        }
        this.view.updateState(true, true, false);
    }

    @Override
    public final boolean validate(String text, boolean hasText) {
        // Typed text must fully match regexValidation, because String.matches tests the whole
        // string. With no typed text, the field is valid only if a prefilled value exists, so an
        // empty field without one fails.
        if (hasText) {
            return text.matches(this.donationField.regexValidation);
        }
        return !TextUtils.isEmpty(this.donationField.value);
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void pause() {
    }
}
