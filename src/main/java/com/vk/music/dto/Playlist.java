package com.vk.music.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.music.Thumb;
import com.renrero.next.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist or album of the music section, as the API's playlist object gives it.
 * type: 0 a user's playlist, 1 an album, 2 the saved tracks of this device.
 */
public class Playlist extends Serializer.StreamParcelableAdapter {

    public static final int TYPE_PLAYLIST = 0;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_SAVED = 2;

    public static final Serializer.Creator<Playlist> CREATOR = new Serializer.Creator<Playlist>() {
        @Override
        public Playlist createFromSerializer(@NonNull Serializer s) {
            return new Playlist(s);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    public static final JsonParser<Playlist> PARSER = new JsonParser<Playlist>() {
        @Override
        public Playlist parse(JSONObject json) throws JSONException {
            return new Playlist(json);
        }
    };

    public int id;
    public int ownerId;
    public String accessKey;
    public int type;
    public String title;
    public String description;
    public int year;
    public boolean isExplicit;
    public boolean isFollowing;
    /** Closed to the user here: it can't be followed or shared. */
    public boolean isRestricted;
    public int count;
    public int followers;
    public int plays;
    public long updateTime;
    @Nullable
    public Thumb thumb;
    @NonNull
    public List<Thumb> thumbs = new ArrayList<>();
    @Nullable
    public List<Genre> genres;
    @Nullable
    public List<Artist> mainArtists;
    @Nullable
    public List<Artist> featuredArtists;
    /** The playlist this one follows, for a followed copy. */
    @Nullable
    public PlaylistLink original;
    @Nullable
    public PlaylistOwner owner;
    /** The user's followed copy of this playlist. */
    @Nullable
    public PlaylistLink link;
    /** Opened as the original of the user's followed copy (the picker's playlist search). */
    public boolean isImported;

    public Playlist(String title, int ownerId, int type) {
        this.title = title;
        this.ownerId = ownerId;
        this.type = type;
    }

    public Playlist(@NonNull JSONObject o) throws JSONException {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        accessKey = o.optString("access_key", null);
        type = o.optInt("type");
        title = o.optString("title");
        description = o.optString("description");
        year = o.optInt("year");
        isExplicit = o.optBoolean("is_explicit");
        isFollowing = o.optBoolean("is_following");
        isRestricted = o.optBoolean("is_restricted");
        count = o.optInt("count");
        followers = o.optInt("followers");
        plays = o.optInt("plays");
        updateTime = o.optLong("update_time");
        JSONObject photo = o.optJSONObject("photo");
        if (photo != null) {
            thumb = new Thumb(photo);
        }
        JSONArray thumbsJson = o.optJSONArray("thumbs");
        for (int i = 0; thumbsJson != null && i < thumbsJson.length(); i++) {
            thumbs.add(new Thumb(thumbsJson.getJSONObject(i)));
        }
        genres = JsonParser.parseArray(o, "genres", Genre.JSON_CREATOR);
        mainArtists = JsonParser.parseArray(o, "main_artists", Artist.PARSER);
        featuredArtists = JsonParser.parseArray(o, "featured_artists", Artist.PARSER);
        JSONObject followed = o.optJSONObject("original");
        if (followed != null) {
            original = new PlaylistLink(followed);
        }
    }

    protected Playlist(@NonNull Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        accessKey = s.readString();
        type = s.readInt();
        title = s.readString();
        description = s.readString();
        year = s.readInt();
        isExplicit = s.readBoolean();
        isFollowing = s.readBoolean();
        count = s.readInt();
        followers = s.readInt();
        plays = s.readInt();
        updateTime = s.readLong();
        thumb = s.readStreamParcelable(Thumb.class.getClassLoader());
        thumbs = s.readArrayList(Thumb.CREATOR);
        genres = s.readArrayList(Genre.CREATOR);
        mainArtists = s.readArrayList(Artist.CREATOR);
        featuredArtists = s.readArrayList(Artist.CREATOR);
        original = s.readStreamParcelable(PlaylistLink.class.getClassLoader());
        owner = s.readStreamParcelable(PlaylistOwner.class.getClassLoader());
        link = s.readStreamParcelable(PlaylistLink.class.getClassLoader());
        isRestricted = s.readBoolean();
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(accessKey);
        s.writeInt(type);
        s.writeString(title);
        s.writeString(description);
        s.writeInt(year);
        s.writeBoolean(isExplicit);
        s.writeBoolean(isFollowing);
        s.writeInt(count);
        s.writeInt(followers);
        s.writeInt(plays);
        s.writeLong(updateTime);
        s.writeStreamParcelable(thumb);
        s.writeStreamParcelableList(thumbs);
        s.writeStreamParcelableList(genres);
        s.writeStreamParcelableList(mainArtists);
        s.writeStreamParcelableList(featuredArtists);
        s.writeStreamParcelable(original);
        s.writeStreamParcelable(owner);
        s.writeStreamParcelable(link);
        s.writeBoolean(isRestricted);
    }

    /** A copy of this playlist, made through its serialized form. */
    /**
     * How its screen draws it: "playlist" (a user's), "main_only" or "main_feat" (an album of its main artists, or
     * with featured ones too), "collection" (the saved tracks).
     */
    public String getRenderType() {
        if (type == TYPE_SAVED) return "collection";
        if (type == TYPE_PLAYLIST) return "playlist";
        return featuredArtists == null || featuredArtists.isEmpty() ? "main_only" : "main_feat";
    }

    public Playlist copy() {
        return (Playlist) Serializer.unmarshall(Serializer.marshall(this), Playlist.class.getClassLoader());
    }

    public int getId() {
        return id;
    }

    /** owner_id and id joined by an underscore: "12_3". */
    public String getFullId() {
        return ownerId + "_" + id;
    }

    /** A list's id for the playlist, the same for its copies. */
    public int uniqueId() {
        return hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist p = (Playlist) o;
        return id == p.id && ownerId == p.ownerId && type == p.type;
    }

    @Override
    public int hashCode() {
        return (31 * ownerId + id) * 31 + type;
    }

    @Override
    public String toString() {
        return "Playlist{" + getFullId() + " " + title + "}";
    }

    /** What a followed copy stands for: its original; the playlist itself when it is none. */
    public PlaylistLink getOriginal() {
        return original != null ? original : new PlaylistLink(id, ownerId);
    }

    /** The artists' names, for a search when none of them has a page. */
    public String getArtistName() {
        StringBuilder names = new StringBuilder();
        if (mainArtists != null) {
            for (Artist a : mainArtists) {
                if (a.getName() != null) names.append(names.length() > 0 ? ", " : "").append(a.getName());
            }
        }
        return names.toString();
    }
}
