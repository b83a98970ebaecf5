/*
 * Writes and reads an owner's music page state with the app's Serializer. serializeTo writes the
 * fields in a fixed order, and CREATOR reads them back in that same order. The PlayerRefer is kept
 * in its string form and parsed back on read.
 */
package com.vk.music.model;

import android.support.annotation.NonNull;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;
import com.renrero.next.data.UserNotification;
import com.vk.core.serialize.Serializer;
import com.vk.music.dto.Playlist;

import java.util.List;

/**
 * What PlaylistMusicModel has loaded of an owner's music page: the header, playlists, notifications, the tracks so
 * far and how many were asked for. Kept in CacheStorage across the screen's restarts.
 */
public final class MusicModelDataContainer extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<MusicModelDataContainer> CREATOR = new Serializer.Creator<MusicModelDataContainer>() {
        @Override
        public MusicModelDataContainer createFromSerializer(@NonNull Serializer s) {
            MusicModelDataContainer c = new MusicModelDataContainer();
            c.ownerId = s.readInt();
            c.title = s.readString();
            // The refer travels as the string from getRef; a null one is written as null and read
            // back as null without parsing.
            String refer = s.readString();
            c.refer = refer == null ? null : PlayerRefer.fromString(refer);
            c.ownerName = s.readString();
            c.subtitle = s.readString();
            c.description = s.readString();
            c.tracks = s.readArrayList(MusicTrack.CREATOR);
            c.playlists = s.readArrayList(Playlist.CREATOR);
            c.notifications = s.readArrayList(UserNotification.CREATOR);
            // Reads must follow serializeTo exactly. hasMore is the tenth value, after ownerId,
            // five strings counting the refer, and three lists, so a field added on one side only
            // shifts every later read.
            c.hasMore = s.readBoolean();
            c.loadedCount = s.readInt();
            c.error = s.readString();
            return c;
        }

        @Override
        public MusicModelDataContainer[] newArray(int size) {
            return new MusicModelDataContainer[size];
        }
    };

    int ownerId;
    String title;
    PlayerRefer refer;
    String ownerName;
    String subtitle;
    String description;
    List<MusicTrack> tracks;
    List<Playlist> playlists;
    List<UserNotification> notifications;
    /**
     * Starts true, so a container made with new reports more to load before any field is set.
     */
    boolean hasMore = true;
    int loadedCount;
    String error;

    @Override
    public void serializeTo(@NonNull Serializer s) {
        s.writeInt(ownerId);
        s.writeString(title);
        s.writeString(refer == null ? null : refer.getRef());
        s.writeString(ownerName);
        s.writeString(subtitle);
        s.writeString(description);
        s.writeList(tracks);
        s.writeList(playlists);
        s.writeList(notifications);
        s.writeBoolean(hasMore);
        s.writeInt(loadedCount);
        s.writeString(error);
    }
}
