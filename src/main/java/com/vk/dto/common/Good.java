/*
 * Builds a market good from a market.get JSON object and carries it through the Serializer. The
 * JSON constructor flattens the nested price, category, likes and comments objects into plain
 * fields, and PARSER exposes that constructor as a JsonParser. The Serializer constructor reads
 * back, in serializeTo's order, what serializeTo writes. All fields are public and mutable, so
 * callers may change them after parsing.
 */
package com.vk.dto.common;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.photo.Photo;
import com.renrero.next.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A good of a community's market, as market.get gives it: its price and category as the texts
 * shown, its photos, likes and views. availability 0 means it can be ordered.
 */
public class Good extends Serializer.StreamParcelableAdapter {
    /**
     * Good::new resolves to the JSONObject constructor, the one whose single argument fits
     * JsonParser.
     */
    public static final JsonParser<Good> PARSER = Good::new;
    public static final Serializer.Creator<Good> CREATOR = new Serializer.Creator<Good>() {
        @Override
        public Good createFromSerializer(@NonNull Serializer s) {
            return new Good(s);
        }

        @Override
        public Good[] newArray(int size) {
            return new Good[size];
        }
    };
    public int id;
    public int ownerId;
    public String title;
    public String description;
    public String price;
    public String category;
    public Photo[] photos;
    public String thumb;
    public int date;
    public int availability;
    public String url;
    public boolean canRepost;
    public int likes;
    public int userLikes;
    public int viewsCount;
    public int commentsCount;

    public Good(@NonNull JSONObject json) {
        id = json.optInt("id");
        ownerId = json.optInt("owner_id");
        title = json.optString("title");
        description = json.optString("description");
        JSONObject priceJson = json.optJSONObject("price");
        // Only the price's display text is kept; with no price object the field is an empty
        // string, not null.
        price = priceJson != null ? priceJson.optString("text") : "";
        JSONObject categoryJson = json.optJSONObject("category");
        category = categoryJson != null ? categoryJson.optString("name") : "";
        JSONArray photosJson = json.optJSONArray("photos");
        // With no photos array the length is 0, so the loop below never runs and photos is an
        // empty array rather than null.
        photos = new Photo[photosJson != null ? photosJson.length() : 0];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = new Photo(photosJson.optJSONObject(i));
        }
        thumb = json.optString("thumb_photo", null);
        date = json.optInt("date");
        availability = json.optInt("availability");
        url = json.optString("url", null);
        // A missing can_repost counts as 1, so a good is repostable unless the server sends
        // another value; 0 gives false.
        canRepost = json.optInt("can_repost", 1) == 1;
        JSONObject likesJson = json.optJSONObject("likes");
        // Without a likes object both counts stay at their default of 0.
        if (likesJson != null) {
            likes = likesJson.optInt("count");
            userLikes = likesJson.optInt("user_likes");
        }
        viewsCount = json.optInt("views_count");
        JSONObject commentsJson = json.optJSONObject("comments");
        commentsCount = commentsJson != null ? commentsJson.optInt("count") : 0;
    }

    /**
     * Reads the fields in the order serializeTo writes them.
     */
    Good(Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        title = s.readString();
        description = s.readString();
        price = s.readString();
        category = s.readString();
        photos = s.readArray(Photo.CREATOR);
        thumb = s.readString();
        date = s.readInt();
        availability = s.readInt();
        url = s.readString();
        // canRepost travels as an int: 1 reads as true and any other value as false, mirroring the
        // write in serializeTo.
        canRepost = s.readInt() == 1;
        likes = s.readInt();
        userLikes = s.readInt();
        viewsCount = s.readInt();
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(description);
        s.writeString(price);
        s.writeString(category);
        s.writeStreamParcelableArray(photos);
        s.writeString(thumb);
        s.writeInt(date);
        s.writeInt(availability);
        s.writeString(url);
        // Written as 1 or 0, since the read side compares against 1.
        s.writeInt(canRepost ? 1 : 0);
        s.writeInt(likes);
        s.writeInt(userLikes);
        s.writeInt(viewsCount);
    }
}
