package com.renrero.next.api.account;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Answers the account's request to confirm an action, named by its hash: confirmed or declined.
 */
public final class ConfirmActionRequest extends BooleanApiRequest {

    public ConfirmActionRequest(String hash, boolean confirm) {
        super("account.validateAction");
        putParam("hash", hash);
        putParam("confirm", confirm ? 1 : 0);
    }
}
