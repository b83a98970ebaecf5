/*
 * Builds a photo in one of three ways: from an API object (the JSONObject constructor), from an
 * Image alone, or from the Serializer stream. It turns a photo back into JSON with toJson and into
 * the stream with serializeTo. The stream constructor reads the fields in the order serializeTo
 * writes them, so the two must change together. The fields hidden, isMarked, sortIndex and user
 * take no part in either the JSON or the stream, so a photo read back has them at their defaults.
 * The image stays non-null, because each path that could leave it missing falls back to
 * Image.EMPTY.
 */
package com.vk.dto.photo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.renrero.next.UserProfile;
import com.renrero.next.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo as the API's photos.* methods and attachments give it: its ids, text, sizes, place and
 * like and repost state.
 */
public class Photo extends Serializer.StreamParcelableAdapter {
    public static final JsonParser<Photo> PARSER = Photo::new;

    public static final Serializer.Creator<Photo> CREATOR = new Serializer.Creator<Photo>() {
        @Override
        public Photo createFromSerializer(@NonNull Serializer s) {
            return new Photo(s);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    public int id;
    public int ownerId;
    public int albumId;
    public int userId;
    public int postId;
    public int date;
    public String text;
    public String accessKey;
    public int likes;
    public int reposts;
    public boolean isLiked;
    public boolean isReposted;
    public boolean hidden;
    public boolean isMarked;
    public int sortIndex;
    /**
     * The object keeps -9000 when it has no "lat" or "long", and toJson writes it back unchanged.
     */
    public double latitude = -9000;
    public double longitude = -9000;
    @NonNull
    public Image image = Image.EMPTY;
    @Nullable
    public UserProfile user;

    /**
     * Only the image is set here: the ids, counts and text keep their defaults, and the
     * coordinates stay at -9000.
     */
    public Photo(@NonNull Image image) {
        this.image = image;
    }

    public Photo(@Nullable JSONObject json) {
        // A null object gives a photo with every field at its default and an empty image.
        if (json == null) {
            return;
        }
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        albumId = json.optInt("album_id");
        userId = json.optInt("user_id");
        postId = json.optInt("post_id");
        date = json.optInt("date");
        text = json.optString("text");
        // A missing access key stays null instead of becoming an empty string. toJson's put of a
        // null value drops the key, so the key is still null after a round trip.
        accessKey = json.optString("access_key", null);
        latitude = json.optDouble("lat", -9000);
        longitude = json.optDouble("long", -9000);
        JSONObject likesJson = json.optJSONObject("likes");
        if (likesJson != null) {
            likes = likesJson.optInt("count");
            isLiked = likesJson.optInt("user_likes") == 1;
        }
        JSONObject repostsJson = json.optJSONObject("reposts");
        if (repostsJson != null) {
            reposts = repostsJson.optInt("count");
            isReposted = repostsJson.optInt("user_reposted") == 1;
        }
        JSONArray sizes = json.optJSONArray("sizes");
        if (sizes != null) {
            // If the sizes fail to parse, the photo gets an empty image and is still built.
            // Without a "sizes" array, the default Image.EMPTY stays.
            try {
                image = new Image(sizes);
            } catch (JSONException e) {
                image = Image.EMPTY;
            }
        }
    }

    private Photo(Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        albumId = s.readInt();
        userId = s.readInt();
        postId = s.readInt();
        date = s.readInt();
        text = s.readString();
        accessKey = s.readString();
        likes = s.readInt();
        reposts = s.readInt();
        isLiked = s.readBoolean();
        isReposted = s.readBoolean();
        latitude = s.readDouble();
        longitude = s.readDouble();
        // A null read falls back to Image.EMPTY, which keeps the @NonNull field filled.
        Image read = s.readStreamParcelable(Image.class.getClassLoader());
        image = read != null ? read : Image.EMPTY;
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeInt(albumId);
        s.writeInt(userId);
        s.writeInt(postId);
        s.writeInt(date);
        s.writeString(text);
        s.writeString(accessKey);
        s.writeInt(likes);
        s.writeInt(reposts);
        s.writeBoolean(isLiked);
        s.writeBoolean(isReposted);
        s.writeDouble(latitude);
        s.writeDouble(longitude);
        s.writeStreamParcelable(image);
    }

    /**
     * The size whose width is nearest to the given one; a photo with no sizes gives an empty one.
     */
    @NonNull
    public ImageSize getImageByWidth(int width) {
        ImageSize size = image.getClosestSizeByWidth(width);
        return size != null ? size : new ImageSize("", 0, 0);
    }

    /**
     * The first size of the first listed type that the photo has.
     */
    @Nullable
    public ImageSize getImageByTypes(char[] types) {
        // The order of types sets the priority. For {'x','m'}, a photo with no 'x' size but an 'm'
        // size gives 'm'. An empty array gives null.
        for (char type : types) {
            ImageSize size = image.getSizeByType(type);
            if (size != null) {
                return size;
            }
        }
        return null;
    }

    /**
     * The same shape the API gives, so that the constructor reads it back.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("owner_id", ownerId);
        json.put("album_id", albumId);
        json.put("user_id", userId);
        json.put("post_id", postId);
        json.put("date", date);
        // put drops a null text, so reading the result back gives an empty string, just as
        // optString does for a missing key.
        json.put("text", text);
        json.put("access_key", accessKey);
        json.put("lat", latitude);
        json.put("long", longitude);
        json.put("sizes", image.toJson());
        json.put("likes", new JSONObject().put("count", likes).put("user_likes", isLiked ? 1 : 0));
        json.put("reposts", new JSONObject().put("count", reposts).put("user_reposted", isReposted ? 1 : 0));
        return json;
    }
}
