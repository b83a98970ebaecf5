/*
 * Holds one search's results by category: groups as a VKList, and audio, video, document, place
 * and user results as pagination lists, plus one shared empty instance. Only groups and users have
 * getters.
 */
package com.vk.newsfeed.posting.model;

import com.vk.core.common.VkPaginationList;
import com.vk.dto.common.GeoLocation;
import com.vk.dto.common.VideoFile;
import com.renrero.next.UserProfile;
import com.renrero.next.api.Document;
import com.renrero.next.api.models.Group;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.VKList;

import java.util.ArrayList;

public final class SearchResults {

    public static final Companion companion = new Companion((byte) 0);
    /**
     * Built once with every list empty and 0 as the second argument; the user list alone gets
     * false as its last flag. getEmpty hands out this same instance on every call, so callers
     * share it.
     */
    private static final SearchResults EMPTY = new SearchResults(new VKList(),
            new VkPaginationList(new ArrayList(), 0, true),
            new VkPaginationList(new ArrayList(), 0, true), new VkPaginationList(
            new ArrayList(), 0, true), new VkPaginationList(new ArrayList(), 0,
            true), new VkPaginationList(new ArrayList(), 0, false));
    private final VKList<Group> groups;
    private final VkPaginationList<MusicTrack> audios;
    private final VkPaginationList<VideoFile> videos;
    private final VkPaginationList<Document> docs;
    private final VkPaginationList<GeoLocation> geoLocations;
    private final VkPaginationList<UserProfile> users;

    public SearchResults(VKList<Group> groups, VkPaginationList<MusicTrack> audios,
                         VkPaginationList<VideoFile> videos, VkPaginationList<Document> docs,
                         VkPaginationList<GeoLocation> geoLocations,
                         VkPaginationList<UserProfile> users) {
        this.groups = groups;
        this.audios = audios;
        this.videos = videos;
        this.docs = docs;
        this.geoLocations = geoLocations;
        this.users = users;
    }

    public static final SearchResults getEmpty() {
        return EMPTY;
    }

    public final VKList<Group> getGroups() {
        return this.groups;
    }

    public final VkPaginationList<UserProfile> getUsers() {
        return this.users;
    }

    /**
     * Has no state or methods; the byte-taking constructor only delegates to the private one and
     * ignores the byte.
     */
    public static final class Companion {
        private Companion() {

        }

        public Companion(byte b) {
            this();
        }
    }
}
