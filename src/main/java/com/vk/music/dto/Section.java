/*
 * Reads one catalog block from JSON into public fields, and writes it to and reads it from a
 * Serializer stream. Lists absent from the JSON stay null, and a missing or empty next_from
 * becomes null, so callers test for null in both cases. The Serializer form carries the type by
 * name and adds trackIndex, which the JSON never sets.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.music.Thumb;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One block of the music catalog (audio.getCatalog, audio.getCatalogBlockById): a list of tracks,
 * playlists, pictures, search suggestions or an artist, with a cursor to its next page.
 */
public class Section extends Serializer.StreamParcelableAdapter {

    /** The block types the API names in "type"; a type this app does not know reads as unknown. */
    public enum Type {
        unknown, audios, audios_list, audios_special, playlists, single_playlist, custom_image_big,
        custom_image_small, suggestions_smart, artist, fake_audio, fake_audio_header;

        @NonNull
        static Type of(@Nullable String name) {
            // Matches exactly and case-sensitively: null, "Audios" or any type name without a
            // constant here all give unknown.
            for (Type t : values()) {
                if (t.name().equals(name)) {
                    return t;
                }
            }
            return unknown;
        }
    }

    public static final Serializer.Creator<Section> CREATOR = new Serializer.Creator<Section>() {
        @Override
        public Section createFromSerializer(@NonNull Serializer s) {
            return new Section(s);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };

    /**
     * Lets JsonParser build sections from a JSON array of blocks.
     */
    public static final JsonParser<Section> PARSER = new JsonParser<Section>() {
        @Override
        public Section parse(JSONObject json) throws JSONException {
            return new Section(json);
        }
    };

    public String id;
    @NonNull
    public Type type = Type.unknown;
    public String title;
    public String subtitle;
    /** Where the section's tracks are played from, as the player's refer names it. */
    public String referrer;
    @Nullable
    public String nextFrom;
    public int total;
    @Nullable
    public ArrayList<MusicTrack> tracks;
    @Nullable
    public ArrayList<Playlist> playlists;
    @Nullable
    public ArrayList<Thumb> thumbs;
    @Nullable
    public ArrayList<CustomImage> customImages;
    @Nullable
    public ArrayList<MusicSearchSuggestions> suggestions;
    @Nullable
    public Artist artist;
    /** For a fake_audio row: which of the tracks it shows. */
    public int trackIndex;
    /** The owner of a section's playlists, for the screen that lists them all. */
    public int ownerId;

    public Section(@NonNull Type type, String title) {
        this.type = type;
        this.title = title;
    }

    public Section(@NonNull JSONObject o) throws JSONException {
        id = o.optString("id");
        type = Type.of(o.optString("type"));
        title = o.optString("title");
        // The null fallback keeps an absent subtitle, source or cursor null instead of an empty
        // string.
        subtitle = o.optString("subtitle", null);
        referrer = o.optString("source", null);
        nextFrom = o.optString("next_from", null);
        // An empty cursor also means no further page, so a null check on nextFrom is enough.
        if (nextFrom != null && nextFrom.isEmpty()) {
            nextFrom = null;
        }
        total = o.optInt("count");
        ownerId = o.optInt("owner_id");
        // Parsed only when the key exists; otherwise tracks stays null.
        if (o.has("audios")) {
            tracks = JsonParser.parseArray(o, "audios", MusicTrack.PARSER);
        }
        // A "playlists" array wins over a single "playlist" object; the single one is wrapped as a
        // one-item list so readers handle both alike.
        if (o.has("playlists")) {
            playlists = JsonParser.parseArray(o, "playlists", Playlist.PARSER);
        } else if (o.has("playlist")) {
            playlists = new ArrayList<>();
            // getJSONObject throws JSONException when "playlist" is not an object, so the whole
            // section fails to parse.
            playlists.add(new Playlist(o.getJSONObject("playlist")));
        }
        JSONArray thumbsJson = o.optJSONArray("thumbs");
        if (thumbsJson != null) {
            thumbs = new ArrayList<>(thumbsJson.length());
            for (int i = 0; i < thumbsJson.length(); i++) {
                // Any element that is not an object throws, failing the section as above.
                thumbs.add(new Thumb(thumbsJson.getJSONObject(i)));
            }
        }
        if (o.has("items")) {
            // Custom images come under the "items" key.
            customImages = JsonParser.parseArray(o, "items", CustomImage.JSON_CREATOR);
        }
        if (o.has("suggestions")) {
            suggestions = JsonParser.parseArray(o, "suggestions", MusicSearchSuggestions.PARSER);
        }
        artist = JsonParser.parseObject(o, "artist", Artist.PARSER);
    }

    protected Section(@NonNull Serializer s) {
        id = s.readString();
        // Type is stored by name and mapped back through Type.of, so a name with no constant here
        // reads as unknown.
        type = Type.of(s.readString());
        title = s.readString();
        subtitle = s.readString();
        referrer = s.readString();
        nextFrom = s.readString();
        total = s.readInt();
        tracks = s.readArrayList(MusicTrack.CREATOR);
        playlists = s.readArrayList(Playlist.CREATOR);
        thumbs = s.readArrayList(Thumb.CREATOR);
        customImages = s.readArrayList(CustomImage.CREATOR);
        suggestions = s.readArrayList(MusicSearchSuggestions.CREATOR);
        artist = s.readStreamParcelable(Artist.class.getClassLoader());
        // trackIndex is never read from JSON; only this stream keeps it.
        trackIndex = s.readInt();
        ownerId = s.readInt();
    }

    /**
     * Must write in the same order the stream constructor reads.
     */
    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeString(id);
        // Writing the name, not the ordinal, keeps stored types valid if the constants are
        // reordered.
        s.writeString(type.name());
        s.writeString(title);
        s.writeString(subtitle);
        s.writeString(referrer);
        s.writeString(nextFrom);
        s.writeInt(total);
        s.writeList(tracks);
        s.writeList(playlists);
        s.writeList(thumbs);
        s.writeList(customImages);
        s.writeList(suggestions);
        s.writeStreamParcelable(artist);
        s.writeInt(trackIndex);
        s.writeInt(ownerId);
    }
}
