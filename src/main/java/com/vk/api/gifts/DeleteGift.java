/*
 * Request for gifts.delete that identifies a gift by the id and hash read from the given GiftItem.
 */
package com.vk.api.gifts;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.GiftItem;

import org.json.JSONObject;

public final class DeleteGift extends ApiRequest
{
    public DeleteGift( GiftItem gift )
    {
        super( "gifts.delete" );
        putParam( "id", gift.id );
        putParam( "gift_hash", gift.giftHash );
    }

    @Override
    public Object parseResponse( JSONObject response ) throws Exception
    {
        // Yields true only when the response field is the integer 1; a missing field reads as 0
        // and gives false.
        return response.optInt( "response" ) == 1;
    }
}
