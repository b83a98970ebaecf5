/*
 * Builds a database.getCities request for one country, parsed by City.PARSER.
 */
package com.renrero.next.api.database;

import com.vk.dto.common.City;
import com.renrero.next.api.ListApiRequest;

public final class GetCities extends ListApiRequest<City>
{
	public GetCities(final int country_id, final String q)
	{
		super("database.getCities", City.PARSER);
		putParam("country_id", country_id);
		// A page size of 100 is set only when a search query is non-empty.
		if (q != null && q.length() > 0)
		{
			putParam("q", q);
			putParam("count", 100);
		}
	}
}
