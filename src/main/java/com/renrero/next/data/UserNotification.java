package com.renrero.next.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A banner the server puts above a list (the news feed, the music page) for the user: a picture, a title and a
 * subtitle, a link it opens and a button's text. The user may hide it by its id.
 */
public class UserNotification extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<UserNotification> CREATOR = new Serializer.Creator<UserNotification>() {
        @Override
        public UserNotification createFromSerializer(@NonNull Serializer s) {
            return new UserNotification(s);
        }

        @Override
        public UserNotification[] newArray(int size) {
            return new UserNotification[size];
        }
    };

    public static final JsonParser<UserNotification> PARSER = UserNotification::new;

    public final int id;
    public final String title;
    public final String subtitle;
    public final String link;
    public final String buttonText;
    private final Image image;

    public UserNotification(@NonNull JSONObject o) throws JSONException {
        id = o.optInt("id");
        title = o.optString("title");
        subtitle = o.optString("message");
        link = o.optString("link", null);
        buttonText = o.optString("button_text", null);
        image = new Image(o.optJSONArray("image"));
    }

    private UserNotification(Serializer s) {
        id = s.readInt();
        title = s.readString();
        subtitle = s.readString();
        link = s.readString();
        buttonText = s.readString();
        image = s.readStreamParcelable(Image.class.getClassLoader());
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeString(title);
        s.writeString(subtitle);
        s.writeString(link);
        s.writeString(buttonText);
        s.writeStreamParcelable(image);
    }

    /** The picture's size closest to the width asked for; null when it has none. */
    @Nullable
    public ImageSize getImage(int width) {
        return image.getClosestSizeByWidth(width);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserNotification && ((UserNotification) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
