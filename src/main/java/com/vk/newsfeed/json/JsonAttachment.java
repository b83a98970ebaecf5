/*
 * Lets attachments write themselves as JSON through toJson, and provides a shared helper that
 * writes an attachment's kind as a number. serializeType maps each listed attachment class to a
 * code from 1 to 9 under the "type" key, and gives 0 for any other class. Companion exposes the
 * single serializer instance.
 */
package com.vk.newsfeed.json;

import com.renrero.next.attachments.AudioAttachment;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.GeoAttachment;
import com.renrero.next.attachments.PendingDocumentAttachment;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.PendingVideoAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.PollAttachment;
import com.renrero.next.attachments.VideoAttachment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON serialization for Attachment class.
 */
public interface JsonAttachment {

    /**
     * Points at the one instance, and the private constructor keeps any other from being made
     * outside the class.
     */
    JsonAttachmentSerializer Companion = JsonAttachmentSerializer.INSTANCE;

    JSONObject toJson() throws JSONException;

    /**
     * JsonAttachment serializer.
     */
    final class JsonAttachmentSerializer {

        static final JsonAttachmentSerializer INSTANCE = new JsonAttachmentSerializer();

        // Type name keys
        private static final String KEY_TYPE = "type";

        /**
         * The checks run in order and the first match wins, so a class that is an instance of more
         * than one listed type gets the earliest code. For a PhotoAttachment the result is
         * {"type":2}, and for an attachment of none of these classes it is {"type":0}.
         */
        public static JSONObject serializeType(JsonAttachment attachment) throws JSONException {
            JSONObject out = new JSONObject();
            int type = 0;
            if (attachment instanceof GeoAttachment) {
                type = 1;
            } else if (attachment instanceof PhotoAttachment) {
                type = 2;
            } else if (attachment instanceof PendingPhotoAttachment) {
                type = 3;
            } else if (attachment instanceof AudioAttachment) {
                type = 4;
            } else if (attachment instanceof VideoAttachment) {
                type = 5;
            } else if (attachment instanceof PendingVideoAttachment) {
                type = 6;
            } else if (attachment instanceof DocumentAttachment) {
                type = 7;
            } else if (attachment instanceof PendingDocumentAttachment) {
                type = 8;
            } else if (attachment instanceof PollAttachment) {
                type = 9;
            }
            out.put(KEY_TYPE, type);
            return out;
        }

        private JsonAttachmentSerializer() {}
    }
}
