/*
 * Wraps a Playlist as a post attachment. It is written to and read back from a Serializer as one
 * stream parcelable, and it takes its title from the playlist's own title.
 */
package com.renrero.next.attachments;

import com.vk.core.serialize.Serializer;
import com.vk.music.dto.Playlist;

/**
 * A music playlist or album attached to a post.
 */
public class AudioPlaylistAttachment extends DefaultAttachment {

    public static final Serializer.Creator<AudioPlaylistAttachment> CREATOR = new Serializer.Creator<AudioPlaylistAttachment>() {
        @Override
        public AudioPlaylistAttachment createFromSerializer(Serializer s) {
            // Reads back the single value serializeTo writes, so the two must change together if a
            // field is ever added.
            return new AudioPlaylistAttachment(s.<Playlist>readStreamParcelable(Playlist.class.getClassLoader()));
        }

        @Override
        public AudioPlaylistAttachment[] newArray(int size) {
            return new AudioPlaylistAttachment[size];
        }
    };

    public final Playlist playlist;

    public AudioPlaylistAttachment(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeStreamParcelable(playlist);
    }

    @Override
    public String getTitle() {
        return playlist.title;
    }
}
