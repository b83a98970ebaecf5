/*
 * Creates a place from a title, an address and coordinates through places.add, and returns the new
 * place id, or null when no id can be read.
 */
package com.renrero.next.api.places;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class AddPlace extends ApiRequest<Integer>
{
    public AddPlace(String title, String address, double lat, double lng)
    {
        super("places.add");
        param("title", title);
        param("address", address);
        // Coordinates are sent as strings built by concatenation; for example, 55.75 becomes
        // "55.75".
        param("latitude", lat + "");
        param("longitude", lng + "");
        // type is fixed at 21 for every place added.
        param("type", 21);
    }

    private static Integer parseId(JSONObject response)
    {
        try
        {
            return response.getJSONObject("response").getInt("id");
        }
        catch (Exception e)
        {
            // Any failure, including a missing "response" or "id", is swallowed and yields null.
            return null;
        }
    }

    @Override
    public final Integer parseResponse(JSONObject r) throws Exception
    {
        return parseId(r);
    }
}
