package com.renrero.next.api;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

/**
 * What a snippet's button does: its type (such as open_url) and the address or app it opens.
 */
public final class ButtonAction extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<ButtonAction> CREATOR = new Serializer.Creator<ButtonAction>() {
        @Override
        public ButtonAction createFromSerializer(@NonNull Serializer s) {
            return new ButtonAction(s.readString(), s.readString(), s.readString());
        }

        @Override
        public ButtonAction[] newArray(int size) {
            return new ButtonAction[size];
        }
    };

    public final String type;
    public final String url;
    public final String target;

    public ButtonAction(String type, String url, String target) {
        this.type = type;
        this.url = url;
        this.target = target;
    }

    public ButtonAction(JSONObject json) {
        this(json.optString("type"), json.optString("url"), json.optString("target"));
    }

    /**
     * Called before a snippet keeps its action; the class needs no preparing beyond loading.
     */
    public static void init() {
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeString(type);
        s.writeString(url);
        s.writeString(target);
    }
}
