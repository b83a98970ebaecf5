package com.vk.music.attach.presenter;

/**
 * The picker's playlists (picking tracks from a playlist). The playlist screens of the picker are not built, so
 * nothing asks it for anything yet.
 */
public final class PlaylistPresenter {
}
