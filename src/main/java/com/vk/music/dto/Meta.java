/*
 * A small meta record with an icon marker and a content type, parsed from JSON or from a
 * Serializer stream; isVerified is the only value derived from it.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.renrero.next.data.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class Meta extends Serializer.StreamParcelableAdapter {

    public static final JsonParser<Meta> JSON_CREATOR = new JsonParser<Meta>() {
        @Override
        public Meta parse(JSONObject json) throws JSONException {
            return new Meta(json);
        }
    };

    public static final Serializer.Creator<Meta> CREATOR = new Serializer.Creator<Meta>() {
        @Override
        public Meta createFromSerializer(@NonNull Serializer s) {
            return new Meta(s);
        }

        @Override
        public Meta[] newArray(int size) {
            return new Meta[size];
        }
    };

    @Nullable
    public String icon;
    @Nullable
    public String contentType;

    /**
     * The read order here must mirror serializeTo: icon first, then contentType.
     */
    public Meta(Serializer s) {
        icon = s.readString();
        contentType = s.readString();
    }

    /**
     * The JSON keys are "icon" and "content_type", and the latter maps to the camel-case field.
     */
    public Meta(JSONObject o) {
        icon = o.optString("icon");
        contentType = o.optString("content_type");
    }

    @Override
    public final void serializeTo(Serializer out) {
        out.writeString(icon);
        out.writeString(contentType);
    }

    /**
     * True only for the exact, case-sensitive icon text "verified"; calling equals on the literal
     * keeps a null icon from throwing.
     */
    public final boolean isVerified() {
        return "verified".equals(icon);
    }
}
