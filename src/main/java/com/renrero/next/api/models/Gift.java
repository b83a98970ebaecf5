package com.renrero.next.api.models;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * A gift's picture: its id and the url of its smallest fitting thumbnail.
 */
public class Gift {
    public final int id;
    public final String thumbUrl;

    public Gift(@NonNull JSONObject json) {
        id = json.optInt("id");
        thumbUrl = json.optString("thumb_256", json.optString("thumb_96", json.optString("thumb_48")));
    }
}
