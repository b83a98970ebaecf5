package com.vk.api.account;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Sends the given hint id as "hint_id". There is no response parsing.
 */
public final class HideHelpHintRequest extends BooleanApiRequest {
    public HideHelpHintRequest(String hintId) {
        super("account.hideHelpHint");
        putParam("hint_id", hintId);
    }
}
