/*
 * Resolves a country name and a city name through execute.findCity into a CityResult holding both
 * IDs.
 */
package com.renrero.next.api.execute;

import com.vk.api.base.ApiRequest;
import com.renrero.next.utils.L;

import org.json.JSONObject;

public final class FindCity extends ApiRequest
{
	public FindCity(final String country, final String city)
	{
		super("execute.findCity");
		putParam("country", country);
		putParam("city", city);
	}

	private static CityResult parseCity(JSONObject r)
	{
		try
		{
			JSONObject r_2 = r.optJSONObject("response");
			CityResult cityResult = new CityResult();
			// Without a response object, a result with both IDs left at 0 is returned.
			if(r_2 != null)
			{
				cityResult.cityId = r_2.getInt("city");
				cityResult.countryId = r_2.getInt("country");
			}
			return cityResult;
		}
		catch (Exception e)
		{
			// Missing city or country keys throw in getInt; the error is logged and null is
			// returned.
			L.d("Vk", e);
		}
		return null;
	}

	@Override
	public Object parseResponse(final JSONObject object) throws Exception
	{
		return parseCity(object);
	}

	public static final class CityResult
	{
		public int cityId;
		public int countryId;
	}
}
