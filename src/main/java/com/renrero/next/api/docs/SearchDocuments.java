/*
 * Runs a docs.search query and packs the page into a SearchResult with the total, a paging flag
 * and a count of the leading documents owned by a given owner. The constructor keeps the query,
 * offset, count and owner ID because parsing needs them to build that result.
 */
package com.renrero.next.api.docs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SearchDocuments extends ApiRequest<SearchDocuments.SearchResult>
{
	private final String query;
	private final int offset;
	private final int count;
	private final int ownerId;

	public SearchDocuments(@NonNull final String q, int countIds, boolean returnTags, int offset, int count)
	{
		super("docs.search");

		putParam("q", q);
		putParam("local", 1);
		putParam("offset", String.valueOf(offset));
		putParam("count", count);

		this.query = q;
		this.offset = offset;
		this.count = count;
		// countIds is kept as the owner ID that matchCount is compared against.
		this.ownerId = countIds;
	}

	@Nullable
	private SearchResult parseSearch(JSONObject r) throws Exception
	{
		try
		{
			JSONObject r_resp = r.optJSONObject("response");
			int total = r_resp.optInt("count");
			JSONArray itemsArr = r_resp.optJSONArray("items");
			// A missing items array gives an immutable empty list; nothing is added to it in that
			// case.
			List<Document> items = itemsArr == null ? Collections.<Document>emptyList() : new ArrayList<Document>(itemsArr.length());
			if (itemsArr != null)
			{
				for (int i = 0; i != itemsArr.length(); ++i)
				{
					JSONObject siItem = itemsArr.optJSONObject(i);
					if (siItem != null)
					{
						items.add(new Document(siItem));
					}
				}
			}
			// Counts only the unbroken run of leading items owned by ownerId: owners 5, 5, 7, 5
			// with ownerId 5 give 2.
			int countByMe = 0;
			for (Document doc : items)
			{
				if(doc.ownerId == ownerId)
					countByMe++;
				else
					break;
			}
			// hasMore compares the end of this page with the total, e.g. offset 0 and count 20
			// against total 50 gives true.
			return new SearchResult(items, countByMe, (offset + count) < total, query, total);
		}
		catch (Exception e)
		{
			// Any failure, including a missing "response" object, returns null.
			return null;
		}
	}

	@Override
	@Nullable
	public SearchResult parseResponse(final JSONObject object) throws Exception
	{
		return parseSearch(object);
	}

	public static final class SearchResult
	{
		public final List<Document> items;
		public final int matchCount;
		public final boolean hasMore;
		public final String query;
		public final int total;

		public SearchResult(List<Document> items, int matchCount, boolean hasMore, String query, int total)
		{
			this.items = items;
			this.matchCount = matchCount;
			this.hasMore = hasMore;
			this.query = query;
			this.total = total;
		}
	}
}
