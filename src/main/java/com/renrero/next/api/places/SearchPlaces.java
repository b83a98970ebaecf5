/*
 * Searches for places around a point within a radius, optionally narrowed by a text query, and
 * parses each result with GeoLocation.parser().
 */
package com.renrero.next.api.places;

import com.vk.dto.common.GeoLocation;
import com.renrero.next.api.ListApiRequest;

/**
 * Places.search
 */
public final class SearchPlaces extends ListApiRequest<GeoLocation>
{
    public SearchPlaces(double lat, double lng, int radius, String query)
    {
        // This is the only public constructor; it delegates with offset and count both set to
        // zero.
        this(lat, lng, radius, query, 0, 0);
    }

    private SearchPlaces(double lat, double lng, int radius, String query, int offset, int count)
    {
        super("places.search", GeoLocation.parser());
        param("latitude", String.valueOf(lat));
        param("longitude", String.valueOf(lng));
        param("radius", radius);
        param("offset", 0);

        // A null or empty query leaves q out, so the search uses location only.
        if (query != null && query.length() > 0)
        {
            param("q", query);
        }
    }
}
