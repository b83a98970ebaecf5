package com.renrero.next.attachments;

import com.vk.newsfeed.json.JsonAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place attached to a post.
 */
public class GeoAttachment extends DefaultAttachment implements JsonAttachment {

    @Override
    public JSONObject toJson() throws JSONException {
        return JsonAttachment.JsonAttachmentSerializer.serializeType(this);
    }
}
