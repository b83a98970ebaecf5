/*
 * Requests a page of an owner's documents and parses it into a VKList, keeping the offset so the
 * paging flag can be worked out.
 */
package com.renrero.next.api.docs;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.Document;
import com.renrero.next.data.VKList;

import org.json.JSONObject;

public final class GetDocuments extends ApiRequest
{
	private final int offset;
	public GetDocuments(final int oid, final int count, final int offset, final int type)
	{
		super("docs.get");
		this.offset = offset;

		putParam("owner_id", oid);
		putParam("offset", offset);
		putParam("count", count);
		putParam("type", type);
	}

	private VKList<Document> parseDocuments(JSONObject r)
	{
		try
		{
			JSONObject r_2 = r.getJSONObject("response");
			VKList<Document> docs = new VKList<>(r_2, Document.PARSER);
			// When the server omits "more", paging is derived: offset 20 plus 20 items against
			// total 50 gives 40 < 50, so more remain.
			if (!r_2.has("more"))
				docs.setHasMore(this.offset + docs.size() < docs.getTotal());
			return docs;
		}
		catch (Exception e)
		{
			// Any parse failure, including a missing "response" object, yields null.
			return null;
		}
	}

	@Override
	public Object parseResponse(final JSONObject object) throws Exception
	{
		return parseDocuments(object);
	}
}
