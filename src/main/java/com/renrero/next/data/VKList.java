package com.renrero.next.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One page of a list the API returns, with the total count of the whole list.
 */
public class VKList<T> extends ArrayList<T> implements PaginatedList<T> {
    private int total;
    private String nextFrom;
    private boolean hasMore;

    public VKList() {
    }

    /**
     * Reads a reply of the form {"count": N, "items": [...]}, each item through the parser; the total is the count,
     * or the number of items where the reply has no count.
     */
    public VKList(JSONObject json, JsonParser<T> parser) throws JSONException {
        JSONArray items = json.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                add(parser.parse(items.getJSONObject(i)));
            }
        }
        total = json.optInt("count", size());
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Where the next page starts, for lists paged by a cursor rather than an offset.
     */
    public String getNextFrom() {
        return nextFrom;
    }

    public void setNextFrom(String nextFrom) {
        this.nextFrom = nextFrom;
    }

    /**
     * Whether the server has more items after this page.
     */
    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
