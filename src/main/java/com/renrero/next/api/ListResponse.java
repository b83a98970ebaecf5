package com.renrero.next.api;

import org.json.JSONArray;

/**
 * One page of a list the API returns: its items and the total count on the server.
 */
public class ListResponse {
    public JSONArray items;
    public int count;
}
