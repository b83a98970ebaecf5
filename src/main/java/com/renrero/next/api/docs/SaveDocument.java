/*
 * Sends an uploaded file string to docs.save and turns the first element of the response array
 * into a Document.
 */
package com.renrero.next.api.docs;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.Document;
import com.renrero.next.utils.L;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveDocument extends ApiRequest
{
	public SaveDocument(final String file)
	{
		super("docs.save");
		putParam("file", file);
	}

	private static Document parseDocument(final JSONObject r)
	{
		try
		{
			JSONArray r_2 = r.getJSONArray("response");
			return new Document(r_2.getJSONObject(0));
		}
		catch (Exception e)
		{
			// Failures such as an empty array or a missing "response" are logged, and null is
			// returned instead of throwing.
			L.d("Vk", e);
		}
		return null;
	}

	@Override
	public Object parseResponse(final JSONObject object) throws Exception
	{
		return parseDocument(object);
	}
}
