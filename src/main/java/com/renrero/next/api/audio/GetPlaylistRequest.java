/*
 * Builds one execute.getPlaylist call from a Builder and reads its answer into a Result. The
 * Builder collects the playlist's id, its owner, an optional access key, the paging and the two
 * need flags. The private constructor turns each of these into a request parameter, so a request
 * can only be made through build(). parseResponse fills the playlist and title only when the
 * answer holds them, and fills tracks from the audios array every time.
 */
package com.renrero.next.api.audio;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.vk.api.base.ApiRequest;
import com.vk.music.dto.Playlist;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a playlist's tracks, with the playlist itself (needPlaylist) and its owner's name as the screen's title
 * (needTitle) when asked for.
 */
public final class GetPlaylistRequest extends ApiRequest<GetPlaylistRequest.Result> {

    /**
     * playlist and title stay null unless the answer carries "playlist" or "owner". tracks starts
     * empty, so an empty audios array gives an empty list rather than null.
     */
    public static final class Result {
        public String title;
        public Playlist playlist;
        public List<MusicTrack> tracks = new ArrayList<>();
    }

    public static final class Builder {
        private final int playlistId;
        private final int ownerId;
        private final MediaPlayerHelperI.PlayerCallback refer;
        private String accessKey;
        private boolean needTitle;
        private boolean needPlaylist;
        private int offset;
        /**
         * If count() and offset() are never called, a new Builder asks for the first 100 tracks
         * (offset 0, count 100).
         */
        private int count = 100;

        /**
         * Copies the id, owner and access key from the playlist, which must not be null. A later
         * accessKey() call replaces the copied key.
         */
        public Builder(Playlist playlist, MediaPlayerHelperI.PlayerCallback refer) {
            this(playlist.id, playlist.ownerId, refer);
            accessKey = playlist.accessKey;
        }

        /**
         * refer is stored unchecked, but build() calls refer.getRef() in the request's
         * constructor, so a null refer fails at build time.
         */
        public Builder(int playlistId, int ownerId, MediaPlayerHelperI.PlayerCallback refer) {
            this.playlistId = playlistId;
            this.ownerId = ownerId;
            this.refer = refer;
        }

        public Builder needTitle(boolean needTitle) {
            this.needTitle = needTitle;
            return this;
        }

        public Builder needPlaylist(boolean needPlaylist) {
            this.needPlaylist = needPlaylist;
            return this;
        }

        public Builder offset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder accessKey(String accessKey) {
            this.accessKey = accessKey;
            return this;
        }

        public GetPlaylistRequest build() {
            return new GetPlaylistRequest(this);
        }
    }

    private GetPlaylistRequest(Builder b) {
        super("execute.getPlaylist");
        putParam("owner_id", b.ownerId);
        putParam("id", b.playlistId);
        putParam("audio_offset", b.offset);
        putParam("audio_count", b.count);
        // Both flags are sent as 1 or 0. needTitle maps to need_owner because parseResponse takes
        // the title from the owner's name.
        putParam("need_playlist", b.needPlaylist ? 1 : 0);
        putParam("need_owner", b.needTitle ? 1 : 0);
        putParam("ref", b.refer.getRef());
        // access_key is left out when it is null, which happens when neither the playlist nor
        // accessKey() supplied one.
        if (b.accessKey != null) putParam("access_key", b.accessKey);
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        JSONObject r = json.getJSONObject("response");
        Result result = new Result();
        if (r.has("playlist")) result.playlist = new Playlist(r.getJSONObject("playlist"));
        if (r.has("owner")) result.title = r.getJSONObject("owner").getString("name");
        // getJSONArray throws when "audios" is missing, so that key is required, unlike the
        // optional playlist and owner. Without it the whole parse fails.
        JSONArray audios = r.getJSONArray("audios");
        for (int i = 0; i < audios.length(); i++) result.tracks.add(new MusicTrack(audios.getJSONObject(i)));
        return result;
    }
}
