/*
 * Builds a market.delete request that removes one market item, identified by owner id and item id.
 */
package com.renrero.next.api.market;

import com.renrero.next.api.BooleanApiRequest;

public final class DeleteItem extends BooleanApiRequest
{
    public DeleteItem(int ownerId, int itemId)
    {
        super("market.delete");
        putParam("owner_id", ownerId).putParam("item_id", itemId);
    }
}
