/*
 * Sends audio.removeFromPlaylist with values gathered by a Builder and reads back the changed
 * playlist. The Builder holds the owner, the playlist and a list of full track ids. The private
 * constructor copies them into parameters, and parseResponse wraps the answer's playlist object in
 * a Response.
 */
package com.renrero.next.api.audio;

import com.renrero.next.audio.MusicTrack;
import com.vk.api.base.ApiRequest;
import com.vk.music.dto.Playlist;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes tracks from a playlist of the user or a community; answers the playlist as it now is.
 */
public final class RemoveFromPlaylistRequest extends ApiRequest<RemoveFromPlaylistRequest.Response> {

    public static final class Response {
        public Playlist playlist;
    }

    public static final class Builder {
        /**
         * ownerId and playlistId stay 0 if their setters are not called.
         */
        private int ownerId;
        private int playlistId;
        private final List<String> audioIds = new ArrayList<>();

        public Builder setOwnerId(int ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public Builder setPlaylistId(int playlistId) {
            this.playlistId = playlistId;
            return this;
        }

        /**
         * setTrack clears the list first, so audioIds holds at most one id and the last call wins.
         * If it is never called, the audio_ids list is empty.
         */
        public Builder setTrack(MusicTrack track) {
            audioIds.clear();
            audioIds.add(track.getFullId());
            return this;
        }

        public RemoveFromPlaylistRequest build() {
            return new RemoveFromPlaylistRequest(this);
        }
    }

    private RemoveFromPlaylistRequest(Builder b) {
        super("audio.removeFromPlaylist");
        putParam("owner_id", b.ownerId);
        putParam("playlist_id", b.playlistId);
        putParam("audio_ids", b.audioIds);
    }

    @Override
    public Response parseResponse(JSONObject json) throws Exception {
        Response response = new Response();
        // Requires both "response" and its "playlist" object; getJSONObject throws when either is
        // missing.
        response.playlist = new Playlist(json.getJSONObject("response").getJSONObject("playlist"));
        return response;
    }
}
