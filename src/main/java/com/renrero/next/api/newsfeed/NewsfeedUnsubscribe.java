/*
 * Builds a newsfeed.unsubscribe request that carries owner and item ids, plus a type string chosen
 * from an integer code.
 */
package com.renrero.next.api.newsfeed;

import com.renrero.next.api.ApiRequest;

public final class NewsfeedUnsubscribe extends ApiRequest {
    public NewsfeedUnsubscribe(int ownerId, int itemId, int type) {
        super("newsfeed.unsubscribe");
        putParam("owner_id", ownerId).putParam("item_id", itemId);
        switch (type) {
            case 1: {
                putParam("type", "photo");
                break;
            }
            case 2: {
                putParam("type", "video");
                break;
            }
            // Any code other than 1 or 2, including 0 and negatives, is sent as "post".
            default: {
                putParam("type", "post");
                break;
            }
        }
    }
}
