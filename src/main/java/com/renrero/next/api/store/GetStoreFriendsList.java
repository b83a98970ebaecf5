/*
 * Lists up to 5000 users linked to a sticker product, parsed as UserProfile objects with online
 * status and photos in three sizes.
 */
package com.renrero.next.api.store;

import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

public final class GetStoreFriendsList extends ListApiRequest<UserProfile> {
    public GetStoreFriendsList(final int productId) {
        // Sets source_ids to "friends" by default and chains to the two-argument constructor.
        this(productId, "friends");
    }

    public GetStoreFriendsList(final int productId, final String sourceIds) {
        super("store.getFriendsList", UserProfile.PARSER);
        putParam("type", "stickers");
        putParam("source_ids", sourceIds);
        putParam("count", 5000);
        putParam("product_id", productId);
        putParam("extended", 1);
        putParam("fields", "photo_200,photo_100,photo_50,online");
    }
}
