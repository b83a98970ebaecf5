/*
 * Named experiment that pairs a Type with a string value and turns them into a small JSON object.
 * Type maps each constant to a server name, and UNKNOWN has none.
 */
package com.vk.dto.account.experiment;

import org.json.JSONException;
import org.json.JSONObject;

public class Experiment {

    public static final Companion Companion = new Companion((byte) 0);

    private final Type type;
    private final String value;

    public Experiment(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    public final Type getType() {
        return this.type;
    }

    /**
     * Returns null instead of throwing on a JSONException. type must be non-null, since name() is
     * called on it.
     */
    public JSONObject toJson() {
        JSONObject json;
        try {
            json = new JSONObject();
            // Writes the constant's name, not its server name. ANONYMOUS_POSTS gives
            // "ANONYMOUS_POSTS" here, while getServerName returns "anonymous_posts".
            json.put("name", this.type.name());
            json.put("value", this.value);
        } catch (JSONException e) {
            json = null;
        }
        return json;
    }

    public final String getValue() {
        return this.value;
    }

    public enum Type {
        NEW_PHOTOS_NOTIFY("new_photos_notify"),
        ANONYMOUS_POSTS("anonymous_posts"),
        STORIES_IM_LAYOUT("stories_im_layout"),
        MSG_PIN("msg_pin"),
        DISCOVER_DESIGN_2("discover_design_2"),
        VIDEO_COMPRESSION_EXPERIMENT("video_compression_experiment"),
        INLINE_COMMENT_PHOTO("inline_comment_photo"),
        VIDEO_CALLS("video_calls_experiment"),
        UNKNOWN(null);

        private final String serverName;

        Type(String serverName) {
            this.serverName = serverName;
        }

        /**
         * Null for UNKNOWN.
         */
        public final String getServerName() {
            return serverName;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
