package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.vk.api.video.VideoListRequest;
import com.vk.core.common.VkPaginationList;
import com.vk.dto.common.VideoFile;
import com.renrero.next.data.VKList;

import org.json.JSONObject;

/**
 * The video list screens' requests: a page of an owner's videos (all of them, the uploaded ones or those of an
 * album) or of the bookmarked ones, each video with its owner's name and photo.
 */
public final class VideoApi {

    private VideoApi() {
    }

    public static ApiRequest<VKList<VideoFile>> getUserVideos(int ownerId, int offset, int count) {
        return page("video.get", offset, count).putParam("owner_id", ownerId);
    }

    /** The videos the owner uploaded (album -2). */
    public static ApiRequest<VKList<VideoFile>> getUploadedVideos(int ownerId, int offset, int count) {
        return page("video.get", offset, count).putParam("owner_id", ownerId).putParam("album_id", -2);
    }

    /** The owner's album -1001. */
    public static ApiRequest<VKList<VideoFile>> getAlbumVideos(int ownerId, int offset, int count) {
        return page("video.get", offset, count).putParam("owner_id", ownerId).putParam("album_id", -1001);
    }

    public static ApiRequest<VKList<VideoFile>> getFaveVideos(int offset, int count) {
        return page("fave.getVideos", offset, count);
    }

    private static ApiRequest<VKList<VideoFile>> page(String method, int offset, int count) {
        ApiRequest<VKList<VideoFile>> request = new ApiRequest<VKList<VideoFile>>(method) {
            @Override
            public VKList<VideoFile> parseResponse(JSONObject json) {
                VkPaginationList<VideoFile> page = VideoListRequest.Companion.parse(json.optJSONObject("response"));
                VKList<VideoFile> list = new VKList<>();
                list.addAll(page.getItems());
                list.setTotal(page.getTotalCount());
                return list;
            }
        };
        request.putParam("offset", offset).putParam("count", count).putParam("extended", 1);
        return request;
    }
}
