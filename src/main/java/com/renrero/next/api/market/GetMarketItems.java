/*
 * Fetches one page of an owner's market items, optionally limited to one album, and parses the
 * "response" object into a VKList of Good with Good.PARSER. Any parse failure is passed to
 * L.logError and becomes a null result instead of an exception.
 */
package com.renrero.next.api.market;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.Good;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.L;

import org.json.JSONObject;

public final class GetMarketItems extends ApiRequest<VKList<Good>>
{
    public GetMarketItems(int owner_id, int offset, int count)
    {
        super("market.get");
        param("owner_id", owner_id);
        param("offset", offset);
        param("count", count);
        // extended and photo_sizes are both sent as 1 on every request.
        param("extended", 1);
        param("photo_sizes", 1);
    }

    public GetMarketItems(int owner_id, int offset, int count, int album_id)
    {
        this(owner_id, offset, count);
        // An album_id of zero or below adds nothing, so the request matches the three-argument
        // form; for example, album_id 0 gives the same parameters as that form.
        if (album_id > 0)
        {
            param("album_id", album_id);
        }
    }

    private static VKList<Good> parseGoods(JSONObject r) throws Exception
    {
        try
        {
            return new VKList<>(r.getJSONObject("response"), Good.PARSER);
        }
        catch (Exception block)
        {
            L.logError(block);
            return null;
        }
    }

    @Override
    public final VKList<Good> parseResponse(JSONObject r) throws Exception
    {
        return parseGoods(r);
    }
}
