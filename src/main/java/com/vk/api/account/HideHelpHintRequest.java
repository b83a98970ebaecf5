/*
 * Builds an account.hideHelpHint call that sends the given hint id as hint_id.
 */
package com.vk.api.account;

import com.renrero.next.api.ApiRequest;

public final class HideHelpHintRequest extends ApiRequest {
    public HideHelpHintRequest(String hintId) {
        super("account.hideHelpHint");
        putParam("hint_id", hintId);
    }
}
