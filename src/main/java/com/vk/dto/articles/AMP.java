/*
 * Holds a link's AMP addresses and carries them through the app's Serializer: the JSON constructor
 * reads them from the API, serializeTo writes url then viewUrl, and CREATOR reads them back in
 * that same order.
 */
package com.vk.dto.articles;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/**
 * The light (AMP) version of a faved link: where it lives (url) and where the app shows it (view_url).
 */
public final class AMP extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<AMP> CREATOR = new Serializer.Creator<AMP>() {
        @Override
        public AMP createFromSerializer(@NonNull Serializer s) {
            // Java evaluates arguments left to right, so the first string read becomes url and the
            // second viewUrl, matching the order serializeTo writes them.
            return new AMP(s.readString(), s.readString());
        }

        @Override
        public AMP[] newArray(int size) {
            return new AMP[size];
        }
    };

    private final String url;
    private final String viewUrl;

    public AMP(String url, String viewUrl) {
        this.url = url;
        this.viewUrl = viewUrl;
    }

    public AMP(JSONObject json) {
        // The null fallback leaves a field null when its key is missing, rather than an empty
        // string.
        this(json.optString("url", null), json.optString("view_url", null));
    }

    public String getUrl() {
        return url;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeString(url);
        s.writeString(viewUrl);
    }
}
