/*
 * Holds one playlist screen's state in package-visible fields and moves it into and out of the
 * Serializer stream. serializeTo writes the fields in a fixed order and CREATOR reads them back in
 * that same order. The two must therefore change together: adding, dropping or reordering a field
 * on one side alone shifts every later read.
 */
package com.vk.music.model;

import android.support.annotation.NonNull;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.vk.core.serialize.Serializer;
import com.vk.music.dto.Playlist;

import java.util.List;

/**
 * What PlaylistModelImpl knows of one playlist: which it is, the playlist and tracks loaded so far, how many were
 * asked for and the last error. Kept in CacheStorage across the screen's restarts.
 */
public final class MusicPlaylistModelDataContainer extends Serializer.StreamParcelableAdapter {
    /**
     * Rebuilds a container by reading each value in the order serializeTo wrote it. Every field
     * default, such as hasMore being true, is overwritten here.
     */
    public static final Serializer.Creator<MusicPlaylistModelDataContainer> CREATOR = new Serializer.Creator<MusicPlaylistModelDataContainer>() {
        @Override
        public MusicPlaylistModelDataContainer createFromSerializer(@NonNull Serializer s) {
            MusicPlaylistModelDataContainer c = new MusicPlaylistModelDataContainer();
            c.ownerId = s.readInt();
            c.playlistId = s.readInt();
            c.playlistType = s.readInt();
            c.playlist = s.readSerializable(Playlist.class.getClassLoader());
            c.accessKey = s.readString();
            String refer = s.readString();
            // A null refer stays null; any other string, as written from getRef, is turned back
            // into a PlayerRefer.
            c.playerRefer = refer == null ? null : PlayerRefer.fromString(refer);
            c.title = s.readString();
            c.tracks = s.readArrayList(MusicTrack.CREATOR);
            c.hasMore = s.readBoolean();
            c.count = s.readInt();
            c.errorMessage = s.readString();
            return c;
        }

        @Override
        public MusicPlaylistModelDataContainer[] newArray(int size) {
            return new MusicPlaylistModelDataContainer[size];
        }
    };

    int ownerId;
    int playlistId;
    int playlistType;
    Playlist playlist;
    String accessKey;
    PlayerRefer playerRefer;
    String title;
    List<MusicTrack> tracks;
    /**
     * True for a container built directly; a deserialised one takes the saved value instead.
     */
    boolean hasMore = true;
    int count;
    String errorMessage;

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(ownerId);
        s.writeInt(playlistId);
        s.writeInt(playlistType);
        s.writeSerializable(playlist);
        s.writeString(accessKey);
        // PlayerRefer travels as its getRef string, or as null when unset, which the CREATOR maps
        // back.
        s.writeString(playerRefer == null ? null : playerRefer.getRef());
        s.writeString(title);
        s.writeList(tracks);
        s.writeBoolean(hasMore);
        s.writeInt(count);
        s.writeString(errorMessage);
    }
}
