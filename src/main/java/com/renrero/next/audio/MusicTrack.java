/*
 * Builds a track from the API's audio JSON, from a Serializer, or empty, and writes it back to a
 * Serializer in a fixed field order. Identity rests on owner id and track id: equals, hashCode,
 * getFullId and getUniqueId use only those two. Two objects for the same track therefore compare
 * equal whatever their other fields hold. A podcast episode carries a nested PodcastInfo, and
 * getThumb takes the album's cover before the podcast's.
 */
package com.renrero.next.audio;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.music.Thumb;
import com.vk.music.dto.AlbumLink;
import com.vk.music.dto.Artist;
import com.renrero.next.data.JsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One audio track or podcast episode, as the API's audio object gives it.
 */
public class MusicTrack extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<MusicTrack> CREATOR = new Serializer.Creator<MusicTrack>() {
        @Override
        public MusicTrack createFromSerializer(@NonNull Serializer s) {
            return new MusicTrack(s);
        }

        @Override
        public MusicTrack[] newArray(int size) {
            return new MusicTrack[size];
        }
    };

    public static final JsonParser<MusicTrack> PARSER = new JsonParser<MusicTrack>() {
        @Override
        public MusicTrack parse(JSONObject json) throws JSONException {
            return new MusicTrack(json);
        }
    };

    public int id;
    public int ownerId;
    public String accessKey;
    public String artist;
    public String title;
    /** A version of the track, such as "Remix", shown after its title. */
    @Nullable
    public String subtitle;
    public int duration;
    public String url;
    /** The id of the upload of a track that is still on the device. */
    public int uploadId;
    public int lyricsId;
    public int albumId;
    public int genreId;
    public boolean explicit;
    public boolean deleted;
    @Nullable
    public AlbumLink album;
    @Nullable
    public List<Artist> mainArtists;
    @Nullable
    public List<Artist> featuredArtists;
    @Nullable
    public Bundle adParams;
    @Nullable
    private PodcastInfo podcastInfo;

    public MusicTrack() {
    }

    public MusicTrack(@NonNull JSONObject o) {
        id = o.optInt("id");
        ownerId = o.optInt("owner_id");
        // optString is given null as its fallback here and for subtitle and url, so a missing
        // access_key, subtitle or url stays null rather than becoming an empty string.
        accessKey = o.optString("access_key", null);
        artist = o.optString("artist");
        title = o.optString("title");
        subtitle = o.optString("subtitle", null);
        duration = o.optInt("duration");
        url = o.optString("url", null);
        lyricsId = o.optInt("lyrics_id");
        albumId = o.optInt("album_id");
        genreId = o.optInt("genre_id");
        explicit = o.optBoolean("is_explicit");
        // An absent album, artist array, ads object or podcast_info leaves that field null.
        JSONObject a = o.optJSONObject("album");
        if (a != null) {
            album = new AlbumLink(a);
        }
        mainArtists = parseArtists(o.optJSONArray("main_artists"));
        featuredArtists = parseArtists(o.optJSONArray("featured_artists"));
        // Every key of the ads object is copied into the Bundle as a string. Even an empty ads
        // object gives a non-null Bundle, so isAdFree is then false.
        JSONObject ads = o.optJSONObject("ads");
        if (ads != null) {
            adParams = new Bundle();
            for (Iterator<String> keys = ads.keys(); keys.hasNext(); ) {
                String key = keys.next();
                adParams.putString(key, ads.optString(key));
            }
        }
        JSONObject podcast = o.optJSONObject("podcast_info");
        if (podcast != null) {
            podcastInfo = new PodcastInfo(podcast);
        }
    }

    /**
     * Reads the fields in exactly the order serializeTo writes them, with subtitle last. Moving a
     * read or a write in one method without the other would shift every later field. deleted is
     * set only here, never by the JSON constructor.
     */
    public MusicTrack(@NonNull Serializer s) {
        id = s.readInt();
        ownerId = s.readInt();
        accessKey = s.readString();
        artist = s.readString();
        title = s.readString();
        duration = s.readInt();
        url = s.readString();
        lyricsId = s.readInt();
        albumId = s.readInt();
        genreId = s.readInt();
        explicit = s.readBoolean();
        deleted = s.readBoolean();
        album = s.readStreamParcelable(AlbumLink.class.getClassLoader());
        mainArtists = s.readArrayList(Artist.CREATOR);
        featuredArtists = s.readArrayList(Artist.CREATOR);
        adParams = s.readBundle(Bundle.class.getClassLoader());
        podcastInfo = s.readStreamParcelable(PodcastInfo.class.getClassLoader());
        subtitle = s.readString();
    }

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(id);
        s.writeInt(ownerId);
        s.writeString(accessKey);
        s.writeString(artist);
        s.writeString(title);
        s.writeInt(duration);
        s.writeString(url);
        s.writeInt(lyricsId);
        s.writeInt(albumId);
        s.writeInt(genreId);
        s.writeBoolean(explicit);
        s.writeBoolean(deleted);
        s.writeStreamParcelable(album);
        s.writeStreamParcelableList(mainArtists);
        s.writeStreamParcelableList(featuredArtists);
        s.writeBundle(adParams);
        s.writeStreamParcelable(podcastInfo);
        s.writeString(subtitle);
    }

    @Nullable
    private static List<Artist> parseArtists(@Nullable JSONArray arr) {
        // A missing array gives null rather than an empty list, so a track with no artist field
        // differs from one with an empty artist list.
        if (arr == null) {
            return null;
        }
        List<Artist> list = new ArrayList<>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject a = arr.optJSONObject(i);
            // Entries that are not objects, or whose Artist constructor throws JSONException, are
            // skipped, so the list can be shorter than the array.
            if (a != null) {
                try {
                    list.add(new Artist(a));
                } catch (JSONException ignored) {
                }
            }
        }
        return list;
    }

    /**
     * owner_id and id joined by an underscore, the way the API names a track: "12_345".
     */
    public String getFullId() {
        return ownerId + "_" + id;
    }

    public int getTrackId() {
        return id;
    }

    /**
     * Changing the ids changes equals, hashCode, getFullId and getUniqueId, so a track already
     * held in a HashSet or as a map key would no longer be found there.
     */
    public void setIds(int ownerId, int id) {
        this.ownerId = ownerId;
        this.id = id;
    }

    public void updateIds(int ownerId, int id) {
        setIds(ownerId, id);
    }

    public boolean isPodcast() {
        return podcastInfo != null;
    }

    @Nullable
    public PodcastInfo getPodcastInfo() {
        return podcastInfo;
    }

    /**
     * A track with no ads object plays without ads.
     */
    public boolean isAdFree() {
        return adParams == null;
    }

    /**
     * The album cover, or the podcast cover; null where there is none.
     */
    @Nullable
    public Thumb getThumb() {
        // The album wins even when its thumb is null: a track whose album has no thumb returns
        // null without looking at the podcast cover.
        return album != null ? album.thumb : podcastInfo != null ? podcastInfo.cover : null;
    }

    /**
     * The cover's picture nearest the given width; null where there is none.
     */
    @Nullable
    public String getImageUrl(int width) {
        Thumb thumb = getThumb();
        return thumb != null ? thumb.getUrl(width) : null;
    }

    /**
     * A list's id for the track: owner and track id in one number (a queued copy has one of its own).
     */
    public long getUniqueId() {
        // The owner id fills the high 32 bits and the track id the low 32. Masking the id with
        // 0xffffffffL stops a negative id's sign extension from overwriting the owner bits. For
        // example, owner 1 and id 2 give 4294967298, and owner -1 and id 5 give
        // 0xFFFFFFFF00000005.
        return ((long) ownerId << 32) | (id & 0xffffffffL);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MusicTrack)) return false;
        MusicTrack t = (MusicTrack) o;
        // Only the two ids are compared, matching hashCode, so a track whose title or url changed
        // still equals its old copy.
        return id == t.id && ownerId == t.ownerId;
    }

    @Override
    public int hashCode() {
        // For example, owner 2 and id 3 give 65. Different pairs can share a hash: owner 1 with id
        // 0 and owner 0 with id 31 both give 31.
        return 31 * ownerId + id;
    }

    @Override
    public String toString() {
        // For example, owner 12, id 345, artist "A" and title "B" give "MusicTrack{12_345 A - B}".
        return "MusicTrack{" + getFullId() + " " + artist + " - " + title + "}";
    }

    /**
     * What the API tells of a podcast episode: its cover, plays, and whether it is in the user's bookmarks.
     */
    public static final class PodcastInfo extends Serializer.StreamParcelableAdapter {

        public static final Serializer.Creator<PodcastInfo> CREATOR = new Serializer.Creator<PodcastInfo>() {
            @Override
            public PodcastInfo createFromSerializer(@NonNull Serializer s) {
                return new PodcastInfo(s);
            }

            @Override
            public PodcastInfo[] newArray(int size) {
                return new PodcastInfo[size];
            }
        };

        @Nullable
        public Thumb cover;
        public String description;
        public int plays;
        private boolean favorite;

        /**
         * A missing cover gives null, a missing description gives "", a missing plays gives 0, and
         * a missing is_favorite gives false.
         */
        PodcastInfo(@NonNull JSONObject o) {
            JSONObject c = o.optJSONObject("cover");
            cover = c != null ? new Thumb(c) : null;
            description = o.optString("description");
            plays = o.optInt("plays");
            favorite = o.optBoolean("is_favorite");
        }

        /**
         * Reads back in the order serializeTo below writes: cover, description, plays, then
         * favorite.
         */
        PodcastInfo(@NonNull Serializer s) {
            cover = s.readStreamParcelable(Thumb.class.getClassLoader());
            description = s.readString();
            plays = s.readInt();
            favorite = s.readBoolean();
        }

        @Override
        public void serializeTo(@NonNull Serializer s) {
            s.writeStreamParcelable(cover);
            s.writeString(description);
            s.writeInt(plays);
            s.writeBoolean(favorite);
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite(boolean favorite) {
            this.favorite = favorite;
        }
    }
}
