package com.renrero.next.api.account;

import com.renrero.next.api.BooleanApiRequest;

/**
 * Blocks an account or a community (a negative id), or unblocks it.
 */
public final class AccountBlockRequest extends BooleanApiRequest {

    public AccountBlockRequest(int ownerId, boolean block) {
        super(block ? "account.ban" : "account.unban");
        putParam("owner_id", ownerId);
    }
}
