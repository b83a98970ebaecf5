package com.renrero.next.api;

import com.vk.api.base.ApiRequest;
import com.renrero.next.data.JsonParser;
import com.renrero.next.data.VKList;

import org.json.JSONObject;

/**
 * A request whose answer is a page of a list ({"count": N, "items": [...]}), each item read by the parser.
 */
public class ListApiRequest<T> extends ApiRequest<VKList<T>> {
    private final JsonParser<T> parser;

    public ListApiRequest(String method, JsonParser<T> parser) {
        super(method);
        this.parser = parser;
    }

    @Override
    public VKList<T> parseResponse(JSONObject json) throws Exception {
        return parseList(json);
    }

    public VKList<T> parseList(JSONObject json) throws Exception {
        return new VKList<>(extractUsers(json), parser);
    }

    /**
     * The page within the answer; a request whose answer holds it deeper says where.
     */
    protected JSONObject extractUsers(JSONObject json) throws Exception {
        return json.getJSONObject("response");
    }
}
