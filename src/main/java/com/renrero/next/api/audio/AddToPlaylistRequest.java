/*
 * The Builder collects the owner, the playlist and the tracks' full ids, and build() turns them
 * into audio.addToPlaylist parameters. The parse reads the playlist as it now stands and the id
 * each added track got in it. ownerId and playlistId default to 0 until they are set.
 */
package com.renrero.next.api.audio;

import com.renrero.next.audio.MusicTrack;
import com.vk.api.base.ApiRequest;
import com.vk.music.dto.Playlist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds tracks to a playlist of the user or a community; answers the playlist as it now is and the
 * ids the added tracks got in it.
 */
public final class AddToPlaylistRequest extends ApiRequest<AddToPlaylistRequest.Response> {

    public static final class Response {
        public Playlist playlist;
        /**
         * One entry per element of "audio_ids", in the same order.
         */
        public int[] trackIds;
    }

    public static final class Builder {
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
         * Clears earlier tracks so that the request holds only this one; addTrack appends to the
         * tracks already held.
         */
        public Builder setTrack(MusicTrack track) {
            audioIds.clear();
            return addTrack(track);
        }

        public Builder addTrack(MusicTrack track) {
            // The track is named by its full id, not its bare number.
            audioIds.add(track.getFullId());
            return this;
        }

        public AddToPlaylistRequest build() {
            return new AddToPlaylistRequest(this);
        }
    }

    private AddToPlaylistRequest(Builder b) {
        super("audio.addToPlaylist");
        putParam("owner_id", b.ownerId);
        putParam("playlist_id", b.playlistId);
        // The whole list is passed as one parameter.
        putParam("audio_ids", b.audioIds);
    }

    @Override
    public Response parseResponse(JSONObject json) throws Exception {
        JSONObject r = json.getJSONObject("response");
        Response response = new Response();
        response.playlist = new Playlist(r.getJSONObject("playlist"));
        JSONArray ids = r.getJSONArray("audio_ids");
        response.trackIds = new int[ids.length()];
        for (int i = 0; i < ids.length(); i++) {
            // Each element is an object with "audio_id"; one without it throws and fails the
            // parse.
            response.trackIds[i] = ids.getJSONObject(i).getInt("audio_id");
        }
        return response;
    }
}
