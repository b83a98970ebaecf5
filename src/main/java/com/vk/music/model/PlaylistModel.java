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
 * A paged list of tracks for one source, with playback actions and load events.
 */
public interface PlaylistModel extends Observable {
	int getCount();
	PlayerRefer getPlayerRefer();

	@Nullable
	String getTitle();

	@Nullable
	Playlist getPlaylist();

	@Nullable
	List<MusicTrack> getTracks();

	int getCurrentIndex();

	boolean isLoading();

	boolean isRefreshable();
	boolean isEmptyPlaylist();
	boolean hasNextPage();

	/**
	 * The first page is loaded before next or previous pages. hasNextPage reports whether more
	 * remain.
	 */
	void loadFirstPage();
	void loadNextPage();
	void loadPreviousPage();

	void playPlaylists(Context context);
	void refresh();
	void playAll(@NonNull Context context);
	void playShuffled(Context context);
	void setQueue(@NonNull List<MusicTrack> tracks);

	/**
	 * Both player accessors are declared non-null.
	 */
	@NonNull
	PlayerModel getPlayer();

	@NonNull
	MusicPlayerModel getMusicPlayer();

	@Nullable
	String getErrorMessage();

	void addListener(@NonNull PlaylistModelObserver observer);

	void removeListener(@NonNull PlaylistModelObserver observer);

	/**
	 * Load and page errors carry the API exception. onTracksLoaded and onTracksChanged receive
	 * non-null lists.
	 */
	interface PlaylistModelObserver {
		void onTracksChanged(@NonNull PlaylistModel playlistModel, @NonNull List<MusicTrack> tracks);
		void onPlaylistChanged(@NonNull PlaylistModel playlistModel, @NonNull Playlist playlist);
		void onRefreshed(@NonNull PlaylistModel playlistModel);

		void onLoadStarted(@NonNull PlaylistModel playlistModel);
		void onLoadFinished(@NonNull PlaylistModel playlistModel);

		void onRefreshError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onTracksLoaded(@NonNull PlaylistModel playlistModel, @NonNull List<MusicTrack> tracks);
		void onFirstPageError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onNextPageError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onPlayError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);
		void onLoadError(@NonNull PlaylistModel playlistModel, @NonNull VKApiExecutionException ex);

		void onDataChanged();
	}
}
