package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;
import com.renrero.next.data.VKList;

import org.json.JSONObject;

/**
 * video.search: a page of the videos that match the query. The duration is the filter spinner's position (any,
 * short, long); safe search leaves adult videos out; the sort is the API's order value.
 */
public final class VideoSearchRequest extends ApiRequest<VKList<VideoFile>> {
    private static final String[] DURATIONS = {null, "short", "long"};

    public VideoSearchRequest(String query, int offset, int count, boolean hdOnly, int durationIndex, boolean safeSearch, int sortOrder) {
        super("video.search");
        putParam("q", query).putParam("offset", offset).putParam("count", count).putParam("extended", 1)
                .putParam("adult", safeSearch ? 0 : 1).putParam("sort", sortOrder);
        if (hdOnly) putParam("hd", 1);
        if (durationIndex > 0 && durationIndex < DURATIONS.length) putParam("filters", DURATIONS[durationIndex]);
    }

    @Override
    public VKList<VideoFile> parseResponse(JSONObject json) {
        return VideoApi.parsePage(json);
    }
}
