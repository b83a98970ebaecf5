package com.renrero.next.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns one JSON object of an API reply into an item.
 */
public interface JsonParser<T> {
    T parse(JSONObject json) throws JSONException;

    /**
     * The items of the array under key, each read by the parser; an absent array gives an empty list.
     */
    static <T> ArrayList<T> parseArray(JSONObject json, String key, JsonParser<T> parser) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        ArrayList<T> list = new ArrayList<>(array != null ? array.length() : 0);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parser.parse(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * The object under key read by the parser, or null where there is none.
     */
    static <T> T parseObject(JSONObject json, String key, JsonParser<T> parser) throws JSONException {
        JSONObject object = json.optJSONObject(key);
        return object != null ? parser.parse(object) : null;
    }
}
