package com.renrero.next.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one JSON object of an API reply into an item.
 */
public interface JsonParser<T> {
    T parse(JSONObject json) throws JSONException;
}
