/*
 * The Builder gathers the options with their defaults (12 playlists, 100 tracks from offset 0, no
 * header, playlists or banners), and build() makes one execute.getMusicPage request that sends
 * them as numbers and 1/0 flags. The parse reads whatever parts the answer holds: the owner's
 * header, the playlists with their next_from cursor, the pinned playlist, the tracks and the
 * banners. Only the tracks are required, so an answer without "audios" fails the whole page.
 */
package com.renrero.next.api.audio;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.JsonParser;
import com.renrero.next.data.UserNotification;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;
import com.vk.music.dto.Playlist;

import org.json.JSONObject;

import java.util.List;

/**
 * One page of a user's or a community's music: a page of tracks, and when asked for, the header (the owner's name
 * and the count of tracks), the owner's playlists with the pinned one apart, and, for the user's own music, the
 * banners the server has for it.
 */
public final class AudioPageRequests {

    /**
     * Not meant to be created; only the nested types are used.
     */
    private AudioPageRequests() {
    }

    public static final class Response {
        public String title;
        public String ownerName;
        /**
         * Read only inside the owner branch, so it stays null without an owner.
         */
        public String subtitle;
        /**
         * Null when the answer has no "playlists"; pinnedPlaylist likewise stays null without
         * "pinned_playlist".
         */
        public VKList<Playlist> playlists;
        public Playlist pinnedPlaylist;
        public VKList<MusicTrack> tracks;
        public List<UserNotification> notifications;
    }

    public static final class Builder {
        private final int ownerId;
        private boolean header;
        private boolean playlists;
        private int playlistsCount = 12;
        private int offset;
        private int count = 100;
        /**
         * Turns on need_notifications.
         */
        private boolean currentUser;

        public Builder(int ownerId) {
            this.ownerId = ownerId;
        }

        public Builder withHeader(boolean header) {
            this.header = header;
            return this;
        }

        public Builder withPlaylists(boolean playlists) {
            this.playlists = playlists;
            return this;
        }

        public Builder playlistsCount(int playlistsCount) {
            this.playlistsCount = playlistsCount;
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

        public Builder forCurrentUser(boolean currentUser) {
            this.currentUser = currentUser;
            return this;
        }

        /**
         * Each call makes a new request from the Builder's current values, so one Builder can make
         * successive pages by changing offset between calls.
         */
        public ApiRequest<Response> build() {
            ApiRequest<Response> request = new ApiRequest<Response>("execute.getMusicPage") {
                @Override
                public Response parseResponse(JSONObject json) throws Exception {
                    JSONObject r = json.getJSONObject("response");
                    Response response = new Response();
                    JSONObject owner = r.optJSONObject("owner");
                    // Without an "owner" object, title, ownerName and subtitle all stay null.
                    if (owner != null) {
                        response.title = owner.optString("name");
                        response.ownerName = owner.optString("first_name");
                        response.subtitle = r.optString("subtitle");
                    }
                    if (r.has("playlists")) {
                        response.playlists = new VKList<>(r.getJSONObject("playlists"), Playlist.PARSER);
                        // The cursor for the next page of playlists; null when the answer has
                        // none.
                        response.playlists.setNextFrom(r.getJSONObject("playlists").optString("next_from", null));
                    }
                    if (r.has("pinned_playlist")) response.pinnedPlaylist = new Playlist(r.getJSONObject("pinned_playlist"));
                    // "audios" is required; getJSONObject throws without it.
                    response.tracks = new VKList<>(r.getJSONObject("audios"), MusicTrack.PARSER);
                    response.notifications = JsonParser.parseArray(r, "notifications", UserNotification.PARSER);
                    return response;
                }
            };
            // The parameters are put on the anonymous request after it is created, taking the
            // Builder's values at this moment.
            request.putParam("owner_id", ownerId);
            request.putParam("need_owner", header ? 1 : 0);
            request.putParam("need_playlists", playlists ? 1 : 0);
            // playlists_count is sent even when need_playlists is 0.
            request.putParam("playlists_count", playlistsCount);
            request.putParam("audio_offset", offset);
            request.putParam("audio_count", count);
            // Banners are asked for only on the user's own music page.
            request.putParam("need_notifications", currentUser ? 1 : 0);
            return request;
        }
    }
}
