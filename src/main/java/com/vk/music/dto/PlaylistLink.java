/*
 * Identifies a playlist by its id and owner, together with an access key, and carries it through
 * JSON or a Serializer stream.
 */
package com.vk.music.dto;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;

import org.json.JSONObject;

public class PlaylistLink extends Serializer.StreamParcelableAdapter {

    public static final Serializer.Creator<PlaylistLink> CREATOR = new Serializer.Creator<PlaylistLink>() {
        @Override
        public PlaylistLink createFromSerializer(@NonNull Serializer s) {
            return new PlaylistLink(s);
        }

        @Override
        public PlaylistLink[] newArray(int size) {
            return new PlaylistLink[size];
        }
    };

    public final int playlistId;
    public final int ownerId;
    public final String accessKey;

    /**
     * Links built from ids alone carry a null access key.
     */
    public PlaylistLink(int playlistId, int ownerId) {
        this.playlistId = playlistId;
        this.ownerId = ownerId;
        this.accessKey = null;
    }

    protected PlaylistLink(Serializer s) {
        playlistId = s.readInt();
        ownerId = s.readInt();
        accessKey = s.readString();
    }

    /**
     * Reads the "playlist_id", "owner_id" and "access_key" keys; missing keys take the optInt and
     * optString defaults.
     */
    public PlaylistLink(@NonNull JSONObject json) {
        playlistId = json.optInt("playlist_id");
        ownerId = json.optInt("owner_id");
        accessKey = json.optString("access_key");
    }

    /**
     * Writes playlistId, ownerId and accessKey in the order the protected Serializer constructor
     * reads them.
     */
    @Override
    public final void serializeTo(Serializer s) {
        s.writeInt(playlistId);
        s.writeInt(ownerId);
        s.writeString(accessKey);
    }
}
