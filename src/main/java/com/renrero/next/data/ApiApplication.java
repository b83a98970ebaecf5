/*
 * Holds one catalog app, built either from an API JSON object or from a Serializer stream, and
 * written back by serializeTo in the exact field order that CREATOR reads. The JSON constructor
 * derives several fields rather than copying them: it falls back between old and new key names,
 * builds the icon from the icon_<size> keys, and sets playable from the type. photo always points
 * at the same Photo as icon. canLaunch just reports playable.
 */
package com.renrero.next.data;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.photo.Photo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An application or game of the catalog, as apps.* give it: its texts, icon sizes (icon_75 ...
 * icon_278), screenshots and the viewer's state with it.
 */
public class ApiApplication extends Serializer.StreamParcelableAdapter {
    /**
     * Each size is probed as the key "icon_" + size. A size the JSON lacks is skipped, so the icon
     * may hold fewer sizes than listed, or none at all.
     */
    private static final int[] ICON_SIZES = {75, 139, 150, 278, 576};

    public static final Serializer.Creator<ApiApplication> CREATOR = new Serializer.Creator<ApiApplication>() {
        @Override
        public ApiApplication createFromSerializer(@NonNull Serializer s) {
            // This must read the fields in the same order and with the same types that serializeTo
            // writes them. Adding or moving a field on only one side makes every field after it
            // come back wrong.
            ApiApplication app = new ApiApplication();
            app.id = s.readInt();
            app.title = s.readString();
            app.description = s.readString();
            app.shortDescription = s.readString();
            app.subtitle = s.readString();
            app.bannerUrl = s.readString();
            app.groupId = s.readInt();
            app.badgeCount = s.readInt();
            app.installed = s.readBoolean();
            app.added = s.readBoolean();
            app.isFavorite = s.readBoolean();
            app.notificationsEnabled = s.readBoolean();
            app.hasBubble = s.readBoolean();
            app.leaderboardType = s.readInt();
            app.icon = s.readStreamParcelable(Photo.class.getClassLoader());
            // photo is never written to the stream. It is restored as the very same object as
            // icon, just as the JSON constructor sets it.
            app.photo = app.icon;
            app.screenshots = s.readArrayList(Photo.class.getClassLoader());
            app.type = s.readString();
            app.playable = s.readBoolean();
            return app;
        }

        @Override
        public ApiApplication[] newArray(int size) {
            return new ApiApplication[size];
        }
    };

    public int id;
    public String title;
    public String description;
    public String shortDescription;
    public String subtitle;
    public String bannerUrl;
    public int groupId;
    public int badgeCount;
    public boolean installed;
    public boolean added;
    public boolean isFavorite;
    public boolean notificationsEnabled;
    public boolean hasBubble;
    /** How a game ranks its players: 1 by the level reached, 2 by points; 0 for no leaderboard. */
    public int leaderboardType;
    /** The icon in every size the API gives; photo is the same picture. */
    public Photo icon;
    public Photo photo;
    public ArrayList<Photo> screenshots = new ArrayList<>();
    /** The app's kind ("html5_game", "html5_app" ...); an HTML5 one plays here, in its page. */
    public String type;
    public boolean playable;

    public ApiApplication() {
    }

    public ApiApplication(@NonNull JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        description = json.optString("description");
        // When the JSON has no short_description key, this falls back to the full description.
        shortDescription = json.optString("short_description", description);
        subtitle = json.optString("subtitle", null);
        bannerUrl = json.optString("banner_560", null);
        groupId = json.optInt("author_group");
        badgeCount = json.optInt("badge_count");
        // The boolean is_installed wins when it is present. Otherwise the integer installed is
        // used, so {"installed":1} gives true and a missing key gives false.
        installed = json.optBoolean("is_installed", json.optInt("installed") == 1);
        // An installed app always counts as added, even when is_in_catalog is not 1.
        added = json.optInt("is_in_catalog") == 1 || installed;
        isFavorite = json.optBoolean("is_favorite", json.optInt("favorite") == 1);
        notificationsEnabled = json.optInt("push_enabled") == 1;
        hasBubble = json.optBoolean("has_bubble");
        leaderboardType = json.optInt("leaderboard_type");
        type = json.optString("type", null);
        // For example, "html5_game" gives true, while a missing type (null) or a non-HTML5 kind
        // gives false.
        playable = type != null && type.startsWith("html5");
        ArrayList<ImageSize> sizes = new ArrayList<>();
        for (int size : ICON_SIZES) {
            String url = json.optString("icon_" + size, null);
            if (url != null) {
                sizes.add(new ImageSize(url, size, size));
            }
        }
        icon = new Photo(new Image(sizes));
        photo = icon;
        JSONArray shots = json.optJSONArray("screenshots");
        // The null check sits in the loop condition, so a missing screenshots array simply leaves
        // the list empty.
        for (int i = 0; shots != null && i < shots.length(); i++) {
            screenshots.add(new Photo(shots.optJSONObject(i)));
        }
    }

    /** Whether the game opens here (its HTML5 page), rather than in its card only. */
    public boolean canLaunch() {
        // This returns the stored flag, so after deserialization it is the value that was written,
        // not one recomputed from type.
        return playable;
    }

    public boolean isInstalled() {
        return installed;
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeString(title);
        s.writeString(description);
        s.writeString(shortDescription);
        s.writeString(subtitle);
        s.writeString(bannerUrl);
        s.writeInt(groupId);
        s.writeInt(badgeCount);
        s.writeBoolean(installed);
        s.writeBoolean(added);
        s.writeBoolean(isFavorite);
        s.writeBoolean(notificationsEnabled);
        s.writeBoolean(hasBubble);
        s.writeInt(leaderboardType);
        // Only icon is written; the reader sets photo equal to it.
        s.writeStreamParcelable(icon);
        s.writeStreamParcelableList(screenshots);
        s.writeString(type);
        s.writeBoolean(playable);
    }
}
