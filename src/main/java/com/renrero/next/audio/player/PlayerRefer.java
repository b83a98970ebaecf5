package com.renrero.next.audio.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The screens music is played or changed from, each with the ref it reports to the API.
 */
public final class PlayerRefer implements MediaPlayerHelperI.PlayerCallback {

    public static final PlayerRefer DEFAULT = new PlayerRefer("other");
    public static final PlayerRefer MY_MUSIC = new PlayerRefer("my");
    public static final PlayerRefer MY_PLAYLIST = new PlayerRefer("my_playlist");
    public static final PlayerRefer USER_MUSIC = new PlayerRefer("user_list");
    public static final PlayerRefer USER_PLAYLIST = new PlayerRefer("user_playlist");
    public static final PlayerRefer GROUP_MUSIC = new PlayerRefer("group_list");
    public static final PlayerRefer GROUP_PLAYLIST = new PlayerRefer("group_playlist");
    public static final PlayerRefer GROUP_WALL = new PlayerRefer("group_wall");
    public static final PlayerRefer SEARCH = new PlayerRefer("search");
    public static final PlayerRefer DISCOVER_SEARCH_MUSIC = new PlayerRefer("discover_search");
    public static final PlayerRefer SECTIONS = new PlayerRefer("recs");
    public static final PlayerRefer SIMILAR = new PlayerRefer("similar");
    public static final PlayerRefer PODCAST = new PlayerRefer("podcast");
    public static final PlayerRefer PODCAST_PAGE = new PlayerRefer("podcast_page");
    public static final PlayerRefer HEADSET_NOTIFICATION = new PlayerRefer("headset_notification");

    @NonNull
    private final String ref;

    private PlayerRefer(@NonNull String ref) {
        this.ref = ref;
    }

    /**
     * The refer a ref string names; an empty or null one is DEFAULT.
     */
    @NonNull
    public static PlayerRefer fromString(@Nullable String ref) {
        return ref == null || ref.isEmpty() ? DEFAULT : new PlayerRefer(ref);
    }

    @NonNull
    @Override
    public String getRef() {
        return ref;
    }

    /**
     * The place playback started from, as the statistics name it: the ref itself.
     */
    @NonNull
    public String getSource() {
        return ref;
    }

    @NonNull
    public PlayerRefer withSource(@Nullable String source) {
        return fromString(source);
    }

    /**
     * A refer names only its place, no content (playlist or track) of its own.
     */
    public boolean hasContentId() {
        return false;
    }

    @Nullable
    public String getContentId() {
        return null;
    }

    /**
     * The track playback started from: a refer names none.
     */
    public int getTrackId() {
        return 0;
    }

    /**
     * The playlist playback started from, for the statistics: a refer names none.
     */
    public boolean hasPlaylistId() {
        return hasContentId();
    }

    @Nullable
    public String getPlaylistId() {
        return getContentId();
    }

    /**
     * Whether the player was shown expanded, for the statistics: a refer does not know.
     */
    @Nullable
    public String getExpanded() {
        return null;
    }

    /**
     * The refer for an owner's music: the same place, since a refer names no content.
     */
    @NonNull
    public PlayerRefer withOwner(int ownerId, @Nullable String ownerName) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerRefer && ref.equals(((PlayerRefer) o).ref);
    }

    @Override
    public int hashCode() {
        return ref.hashCode();
    }

    @Override
    public String toString() {
        return ref;
    }
}
