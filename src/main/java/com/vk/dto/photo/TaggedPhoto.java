package com.vk.dto.photo;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * A photo the user is tagged in and has not answered yet (photos.getNewTags): the photo, the tag's id and who placed it.
 */
public class TaggedPhoto extends Photo {
    public int placerId;
    public int tagId;

    public TaggedPhoto(@Nullable JSONObject json) {
        super(json);
        if (json != null) {
            placerId = json.optInt("placer_id");
            tagId = json.optInt("tag_id");
        }
    }
}
