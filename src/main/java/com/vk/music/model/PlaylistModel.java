package com.vk.music.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.music.dto.Playlist;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;

import java.util.List;

/**
 * One playlist or album and its paged tracks (the playlist screen's model), with playback, follow, delete and
 * attach actions and their events.
 */
public interface PlaylistModel extends Observable {
	PlayerRefer getPlayerRefer();

	/** The owner's name, as the first page's request gives it. */
	@Nullable
	String getTitle();

	@Nullable
	Playlist getPlaylist();

	@Nullable
	List<MusicTrack> getTracks();

	@Nullable
	String getError();

	int getOwnerId();

	int getTotalCount();

	boolean hasMore();

	/** Whether the user follows it (its followed copy is known). */
	boolean hasLink();

	boolean isEditable();

	boolean isUserPlaylist();

	boolean canShare();

	/**
	 * The first page is loaded before next pages (refresh reloads all loaded so far). hasMore reports whether more
	 * remain.
	 */
	void refresh();
	void loadNextPage();

	/** Follows the playlist, or unfollows it when followed. */
	void loadLink();
	void deletePlaylist();
	void addTracks(@NonNull List<MusicTrack> tracks);

	void playAll(@NonNull Context context);
	void shuffle(@NonNull Context context);
	void shareBoom(Context context);
	void download(@NonNull Context context);

	/**
	 * Both player accessors are declared non-null.
	 */
	@NonNull
	PlayerModel getTrackQueue();

	@NonNull
	MusicPlayerModel getNotifier();

	void addListener(@NonNull PlaylistModelObserver observer);

	void removeListener(@NonNull PlaylistModelObserver observer);

	/**
	 * Errors carry the API exception. onTracksLoaded gets a next page's tracks, onTracksAttached the tracks added.
	 */
	interface PlaylistModelObserver {
		void onPlaylistDeleteError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onPlayNextAdded();
		void onFollowError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onTracksAttachError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onPlayNextError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onPlaylistChanged(@NonNull PlaylistModel playlistModel, @NonNull Playlist playlist);
		void onPlaylistDeleted(@NonNull PlaylistModel playlistModel);
		void onPlaylistLoadError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onTracksLoaded(@NonNull PlaylistModel playlistModel, @NonNull List<MusicTrack> tracks);
		void onPlaylistLoaded(@NonNull PlaylistModel playlistModel);
		void onFollowChanged(@NonNull PlaylistModel playlistModel);
		void onTracksAttached(@NonNull PlaylistModel playlistModel, @NonNull List<MusicTrack> tracks);
	}
}
