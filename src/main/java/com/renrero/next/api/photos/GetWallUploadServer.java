/*
 * Builds a photos.getWallUploadServer request, optionally for a community, and returns the upload
 * URL from the reply.
 */
package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

public final class GetWallUploadServer extends ApiRequest {
    public GetWallUploadServer(final int groupId) {
        super("photos.getWallUploadServer");
        // Only a negative id adds group_id, sent as its positive value, and zero or a positive id
        // leaves it out.
        if (groupId < 0) {
            putParam("group_id", -groupId);
        }
    }

    private static String parseUploadUrl(final JSONObject data) {
        // Parse failures are swallowed without logging, so callers get null with no log entry.
        String url = null;
        try {
            url = data.getJSONObject("response").getString("upload_url");
        } catch (final Exception ignored) {
        }
        return url;
    }

    @Override
    public final Object parseResponse(final JSONObject data) throws Exception {
        return parseUploadUrl(data);
    }
}
