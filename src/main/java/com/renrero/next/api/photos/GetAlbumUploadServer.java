/*
 * Builds a photos.getUploadServer request for an album and turns the JSON reply into the upload
 * URL string, or null when the reply has no such URL.
 */
package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;
import com.renrero.next.utils.L;

import org.json.JSONObject;

public final class GetAlbumUploadServer extends ApiRequest {
    public GetAlbumUploadServer(int albumId, int groupId) {
        super("photos.getUploadServer");
        putParam("album_id", albumId);
        // Negative owner ids denote communities
        if (groupId < 0) {
            // Negating sends the positive id, so -42 becomes group_id 42, while zero or a positive
            // id adds no group_id at all.
            putParam("group_id", -groupId);
        }
    }

    private static String parseUploadUrl(final JSONObject data) {
        String url = null;
        try {
            url = data.getJSONObject("response").getString("upload_url");
        } catch (final Exception e) {
            // The failure is logged and then null is returned.
            L.logWarning(e);
        }
        return url;
    }

    @Override
    public final Object parseResponse(final JSONObject data) throws Exception {
        return parseUploadUrl(data);
    }
}
