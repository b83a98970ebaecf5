/*
 * Builds "audio.getCatalogBlockById" requests for one catalog block. The three variants send the
 * same parameters but parse the reply differently: as a Section, as user playlists with owners
 * attached, or as a plain track list. A CatalogBlockBuilder holds the block id, paging cursor,
 * count and flags. Call withShuffle and withRefresh before a to...Request method, because
 * applyParams copies the builder's state into the request when it is created. On any parse failure
 * each parser logs the exception and returns null rather than throwing.
 */
package com.renrero.next.api.audio;

import com.vk.api.base.ApiRequest;
import com.vk.music.dto.Playlist;
import com.vk.music.dto.Section;
import com.vk.music.dto.UserPlaylists;
import com.vk.music.utils.PlaylistUtils;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.JsonParser;
import com.renrero.next.data.VKList;
import com.renrero.next.utils.L;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CatalogBlockRequests {

    public static final class CatalogBlockBuilder {

        private final String blockId;
        private final String startFrom;
        private boolean refresh;
        /**
         * -1 means no count is sent. Only the three-argument constructor sets it, and applyParams
         * adds it only when it is positive.
         */
        private int count = -1;
        private boolean shuffle = false;

        public CatalogBlockBuilder(String blockId) {
            this(blockId, "");
        }

        public CatalogBlockBuilder(String blockId, String startFrom) {
            this.blockId = blockId;
            this.startFrom = startFrom;
        }

        public CatalogBlockBuilder(String blockId, String startFrom, int count) {
            this.blockId = blockId;
            this.startFrom = startFrom;
            this.count = count;
        }

        /**
         * Copies builder state into the request. start_from is skipped only when null. shuffle and
         * refresh are sent as the string "true" only when set, and extended=1 is always added.
         */
        private void applyParams(ApiRequest request) {
            request.putParam("block_id", blockId);
            if (startFrom != null)
                request.putParam("start_from", startFrom);
            if (shuffle)
                request.putParam("shuffle", "true");
            if (refresh)
                request.putParam("refresh", "true");
            if (count > 0)
                request.putParam("count", count);
            request.putParam("extended", 1);
        }

        public final CatalogBlockBuilder withShuffle() {
            this.shuffle = true;
            return this;
        }

        public final CatalogBlockBuilder withRefresh(boolean refresh) {
            this.refresh = refresh;
            return this;
        }

        public final ApiRequest<Section> toSectionRequest() {
            ApiRequest request = new ApiRequest("audio.getCatalogBlockById") {

                @Override
                public final Object parseResponse(final JSONObject r) throws Exception {
                    return parseSection(r);
                }

                // Reads response.block. A missing key throws inside the try, so the caller gets
                // null after the exception is logged.
                private Section parseSection(final JSONObject r) {
                    try {
                        return new Section(r.getJSONObject("response").getJSONObject("block"));
                    } catch (Exception ex) {
                        L.d(ex, new Object[0]);
                        return null;
                    }
                }
            };
            applyParams(request);
            return request;
        }

        public final ApiRequest<UserPlaylists> toPlaylistRequest() {
            ApiRequest request = new ApiRequest("audio.getCatalogBlockById") {

                @Override
                public final Object parseResponse(final JSONObject r) throws Exception {
                    return parsePlaylists(r);
                }

                private UserPlaylists parsePlaylists(final JSONObject r) {
                    try {
                        Section section = new Section(r.getJSONObject("response").getJSONObject("block"));
                        VKList<Playlist> pl = new VKList<Playlist>();
                        // The nextFrom cursor is copied before checking for playlists, so it is
                        // kept even when the block has none.
                        pl.setNextFrom(section.nextFrom);
                        if(section.playlists != null){
                            // Profiles and groups are parsed only when there are playlists. They
                            // are then passed with the playlists to bindOwners so each playlist
                            // can be matched to its owner.
                            ArrayList<UserProfile> profiles = JsonParser.parseArray(r.getJSONObject("response"), "profiles", UserProfile.PARSER);
                            ArrayList<Group> groups = JsonParser.parseArray(r.getJSONObject("response"), "groups", Group.PARSER);

                            PlaylistUtils.OwnerBinder.bindOwners(section.playlists, profiles, groups);
                            pl.addAll(section.playlists);
                        }
                        // total is set whether or not playlists were present.
                        pl.setTotal(section.total);
                        return new UserPlaylists(pl, null);
                    } catch (Exception ex) {
                        L.d(ex, new Object[0]);
                        return null;
                    }
                }
            };
            applyParams(request);
            return request;
        }

        public final ApiRequest<VKList<MusicTrack>> toTracksRequest() {
            ApiRequest request = new ApiRequest("audio.getCatalogBlockById") {

                @Override
                public final Object parseResponse(final JSONObject r) throws Exception {
                    return parseTracks(r);
                }

                // Uses the same block parsing as the playlist variant but returns the track list
                // directly with its cursor. No total is set and no owners are bound.
                private VKList<MusicTrack> parseTracks(final JSONObject r) {
                    try {
                        Section section = new Section(r.getJSONObject("response").getJSONObject("block"));
                        VKList<MusicTrack> pl = new VKList<MusicTrack>();
                        pl.setNextFrom(section.nextFrom);
                        if (section.tracks != null) {
                            pl.addAll(section.tracks);
                        }
                        return pl;
                    } catch (Exception ex) {
                        L.d(ex, new Object[0]);
                        return null;
                    }
                }
            };
            applyParams(request);
            return request;
        }
    }
}
