/*
 * Contract for a player-facing model. It covers reading the current track and play state, starting
 * playback of a track, a list or similar tracks, and registering callbacks for stop, play and
 * pause.
 */
package com.vk.music.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.PlayerRefer;

import java.util.List;

public interface PlayerModel extends Observable {
	@Nullable
	MusicTrack getCurrentTrack();

	boolean isPlaying();

	void addListener(@NonNull PlayerModelObserver observer);

	void removeListener(@NonNull PlayerModelObserver observer);

	void playTracks(@Nullable MusicTrack track, @Nullable List<MusicTrack> tracklist, PlayerRefer playerRefer);

	void playSimilar(@NonNull Context context, @NonNull MusicTrack track, PlayerRefer playerRefer);

	/**
	 * Each callback receives the model that raised it.
	 */
	interface PlayerModelObserver {
		void onStopped(@NonNull PlayerModel playerModel);
		void onPlaying(@NonNull PlayerModel playerModel);
		void onPaused(@NonNull PlayerModel playerModel);
	}
}
