package com.vk.dto.photo;

import org.json.JSONObject;

/**
 * A photo album: its ids, title, description, cover thumbnail and number of photos.
 */
public class PhotoAlbum {
    public int id;
    public int ownerId;
    public String title;
    public String description;
    public String thumbUrl;
    public int size;

    public PhotoAlbum() {
    }

    public PhotoAlbum(JSONObject json) {
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        title = json.optString("title");
        description = json.optString("description");
        thumbUrl = json.optString("thumb_src", null);
        size = json.optInt("size");
    }
}
