package com.renrero.next.api;

import org.json.JSONArray;

/**
 * One page of a list that the API answers: its items and the count of the whole list.
 */
public class ListResponse {
    public JSONArray items;
    public int count;
}
