/*
 * Relays start, pause, mute and seek commands to one PlaybackControls instance registered through
 * setListener. Each relaying method returns Unit.INSTANCE when controls were present and null when
 * none were set, so a null result means the command went nowhere.
 */
package com.vk.media.player;

import android.support.v4.util.Pair;

import kotlin.Unit;

public final class PlaybackController {

	public interface PlayerEventListener {

		void onVideoSizeChanged(final int w, final int h);

		void onSizeChanged(int width, int height);

		void onTrackSelected(Pair<Integer, Integer> trackInfo, String groupId);

		void onTrackSelectedAt(Pair<Integer, Integer> trackInfo, String groupId, int index);

		void onTrackRemoved(Pair<Integer, Integer> trackInfo);

		void onTrackListChanged(Pair<Integer, Integer> trackInfo);

		void onLoadError(String error, long duration, long bufferedDuration, int playbackState, String videoFormat, Exception exception);
	}

	public interface PlaybackControls {
		void start();

		void pause();

		void setMuted(boolean muted);

		void seekTo(int position);
	}

	private PlaybackControls listener;
	private boolean manualSeek;

	public final void setListener(PlaybackControls listener) {
		this.listener = listener;
	}

	private Unit setMuted(boolean muted) {
		// The field is read once into a local, so the null check and the call use the same object
		// even if setListener runs in between.
		PlaybackControls playbackControls = listener;
		if (playbackControls != null) {
			playbackControls.setMuted(muted);
			return Unit.INSTANCE;
		} else return null;
	}

	public final void startMuted() {
		// Muting comes first so playback never begins with sound; with no controls set, both calls
		// do nothing.
		setMuted(true);
		start();
	}

	public final Unit start() {
		PlaybackControls controls = listener;
		if (controls != null) {
			controls.start();
			return Unit.INSTANCE;
		}
		return null;
	}

	public final Unit unmute() {
		return setMuted(false);
	}

	public final Unit pause() {
		PlaybackControls controls = listener;
		if (controls != null) {
			controls.pause();
			return Unit.INSTANCE;
		} else return null;
	}

	/** The next seek is the viewer's own (a tap on the seek buttons), not the player's. */
	public final void notifyManualSeek() {
		manualSeek = true;
	}

	public final Unit seekTo(final int positionMs) {
		PlaybackControls controls = listener;
		if (controls != null) {
			controls.seekTo(positionMs);
			return Unit.INSTANCE;
		} else return null;
	}
}
