package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;

import org.json.JSONObject;

/**
 * video.edit: a video's new name, description and who may see and comment on it (the privacy
 * settings' API values).
 */
public final class VideoEditRequest extends ApiRequest<Object> {

    public VideoEditRequest(VideoFile video, String title, String description, String privacyView, String privacyComment) {
        super("video.edit");
        putParam("owner_id", video.ownerId).putParam("video_id", video.videoId).putParam("name", title)
                .putParam("desc", description).putParam("privacy_view", privacyView).putParam("privacy_comment", privacyComment);
    }

    @Override
    public Object parseResponse(JSONObject json) throws Exception {
        return json.getInt("response");
    }
}
