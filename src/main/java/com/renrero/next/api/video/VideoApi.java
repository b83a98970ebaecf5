package com.renrero.next.api.video;

import com.vk.api.base.ApiRequest;
import com.vk.api.video.VideoListRequest;
import com.vk.core.common.VkPaginationList;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.ResultlessApiRequest;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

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

    /** The owner's videos, those of one album where albumId is not 0. */
    public static ApiRequest<VKList<VideoFile>> get(int ownerId, int albumId, int offset, int count) {
        ApiRequest<VKList<VideoFile>> request = getUserVideos(ownerId, offset, count);
        return albumId != 0 ? request.putParam("album_id", albumId) : request;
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

    /** The owner's video albums: each album's title by its id, in the server's order. */
    public static ApiRequest<LinkedHashMap<Integer, String>> getAlbums(int ownerId) {
        ApiRequest<LinkedHashMap<Integer, String>> request = new ApiRequest<LinkedHashMap<Integer, String>>("video.getAlbums") {
            @Override
            public LinkedHashMap<Integer, String> parseResponse(JSONObject json) {
                LinkedHashMap<Integer, String> albums = new LinkedHashMap<>();
                JSONArray items = json.optJSONObject("response").optJSONArray("items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    albums.put(items.optJSONObject(i).optInt("id"), items.optJSONObject(i).optString("title"));
                }
                return albums;
            }
        };
        return request.putParam("owner_id", ownerId).putParam("count", 100);
    }

    /** The ids of the target's albums that hold the video. */
    public static ApiRequest<Set<Integer>> getAlbumsByVideo(int targetId, int ownerId, int videoId) {
        ApiRequest<Set<Integer>> request = new ApiRequest<Set<Integer>>("video.getAlbumsByVideo") {
            @Override
            public Set<Integer> parseResponse(JSONObject json) {
                Set<Integer> ids = new HashSet<>();
                JSONArray items = json.optJSONArray("response");
                for (int i = 0; items != null && i < items.length(); i++) ids.add(items.optInt(i));
                return ids;
            }
        };
        return request.putParam("target_id", targetId).putParam("owner_id", ownerId).putParam("video_id", videoId);
    }

    /** video.addToAlbum or, with add false, video.removeFromAlbum: the video into or out of the target's albums. */
    public static ApiRequest<Boolean> changeAlbums(boolean add, int targetId, Iterable<Integer> albumIds, int ownerId, int videoId) {
        return new ResultlessApiRequest(add ? "video.addToAlbum" : "video.removeFromAlbum").putParam("target_id", targetId)
                .putParam("album_ids", albumIds).putParam("owner_id", ownerId).putParam("video_id", videoId);
    }

    private static ApiRequest<VKList<VideoFile>> page(String method, int offset, int count) {
        ApiRequest<VKList<VideoFile>> request = new ApiRequest<VKList<VideoFile>>(method) {
            @Override
            public VKList<VideoFile> parseResponse(JSONObject json) {
                return parsePage(json);
            }
        };
        request.putParam("offset", offset).putParam("count", count).putParam("extended", 1);
        return request;
    }

    /** A page of videos, with its total, from a response of the video list methods. */
    static VKList<VideoFile> parsePage(JSONObject json) {
        VkPaginationList<VideoFile> page = VideoListRequest.Companion.parse(json.optJSONObject("response"));
        VKList<VideoFile> list = new VKList<>();
        list.addAll(page.getItems());
        list.setTotal(page.getTotalCount());
        return list;
    }
}
