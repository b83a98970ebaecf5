package com.vk.music.utils;

import com.vk.music.dto.Artist;
import com.vk.music.dto.Playlist;
import com.vk.music.dto.PlaylistOwner;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules about playlists shared by the music screens and requests.
 */
public final class PlaylistUtils {
    private PlaylistUtils() {
    }

    /** A playlist closed to the user can't be shared. */
    public static boolean canShare(Playlist playlist) {
        return !playlist.isRestricted;
    }

    /** Some artist of the playlist has a page. */
    public static boolean isArtist(Playlist playlist) {
        return hasArtistWithId(playlist.mainArtists) || hasArtistWithId(playlist.featuredArtists);
    }

    /** No artist of the playlist has a page, but their names can be searched for. */
    public static boolean isSearchableArtist(Playlist playlist) {
        return !isArtist(playlist) && !playlist.getArtistName().isEmpty();
    }

    private static boolean hasArtistWithId(List<Artist> artists) {
        if (artists != null) {
            for (Artist a : artists) {
                if (a.hasId()) return true;
            }
        }
        return false;
    }

    /**
     * Gives playlists their owners from the profiles and groups that came in the same answer: a followed playlist
     * shows the owner of its original.
     */
    public static final class OwnerBinder {
        private OwnerBinder() {
        }

        public static void bindOwners(List<Playlist> playlists, List<UserProfile> profiles, List<Group> groups) {
            if (playlists == null) {
                return;
            }
            Map<Integer, PlaylistOwner> owners = new HashMap<>();
            for (UserProfile profile : profiles) {
                owners.put(profile.uid, new PlaylistOwner(profile));
            }
            for (Group group : groups) {
                owners.put(-group.id, new PlaylistOwner(group));
            }
            for (Playlist playlist : playlists) {
                int ownerId = playlist.original != null ? playlist.original.ownerId : playlist.ownerId;
                PlaylistOwner owner = owners.get(ownerId);
                if (owner != null) {
                    playlist.owner = owner;
                }
            }
        }
    }
}
