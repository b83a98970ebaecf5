package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.vk.dto.common.VideoFile;

import org.json.JSONObject;

/**
 * video.save: makes a video for an upload and answers its ids and the upload server. A video for a
 * message is private; one for a wall post is posted there once uploaded.
 */
public final class VideoSave extends ApiRequest<JSONObject> {

    public enum Target {
        VIDEO, WALL, MESSAGES
    }

    public VideoSave(String name, String description, Target target, int ownerId) {
        super("video.save");
        putParam("name", name);
        putParam("description", description);
        if (ownerId < 0) {
            putParam("group_id", -ownerId);
        }
        if (target == Target.MESSAGES) {
            putParam("is_private", 1);
        } else if (target == Target.WALL) {
            putParam("wallpost", 1);
        }
    }

    /**
     * The video that video.save's answer names.
     */
    public static VideoFile parse(JSONObject response) {
        VideoFile video = new VideoFile();
        video.ownerId = video.oid = response.optInt("owner_id");
        video.videoId = video.vid = response.optInt("video_id");
        video.title = response.optString("title");
        video.description = response.optString("description");
        video.accessKey = response.optString("access_key", null);
        return video;
    }
}
