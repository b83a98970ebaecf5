/*
 * Stores the profiles from the users request as the dialog's recipientProfiles for onBindItem to
 * read, then recomputes the dialog's price and send state and shows its content.
 */
package com.renrero.next.fragments.gifts;

import com.vk.core.fragments.BaseFragment2;
import com.renrero.next.api.ApiCallback;

import java.util.List;

class RecipientsLoadCallback extends ApiCallback {
    final GiftSendDialog dialog;

    RecipientsLoadCallback(GiftSendDialog dialog, BaseFragment2 fragment) {
        super(fragment);
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(Object result) {
        dialog.recipientProfiles = (List) result;
        dialog.dataLoaded();
        dialog.updateItemDecoration();
        dialog.showContent();
    }
}
