/*
 * Base class for video players: it holds the context, the video description, a PlaybackController,
 * an event dispatcher and an optional texture view and surface listener, while subclasses supply
 * the engine work such as data source, preparation, seeking, volume and speed. Mute, unmute and
 * pause go through the controller, which forwards them only once controls are set on it. Track
 * names live in a sparse array keyed by track index, and the selected index picks one entry from
 * it.
 */
package com.vk.media.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.util.SparseArray;
import android.view.TextureView;

import com.google.android.exoplayer2.text.TextOutput;
import com.vk.media.player.video.VideoTextureView;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

abstract public class BasePlayer {

	public static class Dimensions {
		public int width;
		public int height;

		public Dimensions() {
		}

		public Dimensions(final int width, final int height) {
			this.width = width;
			this.height = height;
		}

		public final void setSize(final int newWidth, final int newHeight) {
			width = newWidth;
			height = newHeight;
		}

		/**
		 * True when either side is zero; the product is int arithmetic, so 65536x65536 wraps to 0
		 * and also counts as empty, while -1x5 gives -5 and does not.
		 */
		public final boolean isEmpty() {
			return width * height == 0;
		}
	}

	public interface SurfaceChangeListener {

		void onSurfaceChanged(SurfaceTexture surface, int width, int height, boolean secure, Runnable releaseSecure);
	}

	public interface TextureSurfaceListener extends SurfaceChangeListener {

		SurfaceTexture getSurfaceTexture();

		TextureView.SurfaceTextureListener getTextureListener();

		void onSurfaceTextureAvailable2(SurfaceTexture surfaceTexture, int width, int height);

		void onSurfaceSizeChanged(int width, int height);

		void onSurfaceDestroyed();
	}

	/**
	 * Carries the size inherited from Dimensions plus the identifiers, duration, title and stream
	 * addresses of one video.
	 */
	public static final class VideoInfo extends Dimensions {

		public int videoId;
		public int ownerId;
		public long duration;
		public boolean enabled;
		public String title;
		public String trackCode;
		public String dashUrl;
		public String hlsUrl;
		public String liveUrl;

		public final boolean isEnabled() {
			return enabled;
		}

		@Override
		public final boolean equals(final Object o) {
			if (this == o) return true;
			if (!(o instanceof VideoInfo)) return false;
			VideoInfo video = (VideoInfo) o;
			// Identity is the pair videoId and ownerId only, so two infos with different sizes,
			// titles or URLs are equal; hashCode hashes the same two fields to stay consistent
			// with this.
			return videoId == video.videoId && ownerId == video.ownerId;
		}

		@Override
		public final int hashCode() {
			return Objects.hash(videoId, ownerId);
		}

		@Override
		public final String toString() {
			return "vid: " + videoId + ", oid:" + ownerId + ", size:" + width + "x" + height + ", duration:" + duration;
		}
	}

	protected final Context context;
	protected final VideoInfo mediaInfo;
	/**
	 * startMuted, unmute and pause do nothing until PlaybackControls have been set on this
	 * instance.
	 */
	protected final PlaybackController controller = new PlaybackController();
	protected final PlayerEvents.EventDispatcher eventDispatcher = new PlayerEvents.EventDispatcher();
	protected VideoTextureView textureView;
	protected TextureSurfaceListener surfaceListener;

	public BasePlayer(final Context context, final VideoInfo videoInfo) {
		this.context = context;
		mediaInfo = videoInfo;
	}

	/**
	 * No-op here, as are setResizeMode and setAudioEnabled; only subclasses that override them act
	 * on the value.
	 */
	public void setTextOutput(final TextOutput output) {
	}

	public void setResizeMode(final int resizeMode) {
	}

	public void addListener(final PlayerEvents.Listener listener) {
		eventDispatcher.addListener(listener);
	}

	public final void removeListener(PlayerEvents.Listener listener) {
		eventDispatcher.removeListener(listener);
	}

	protected void setTextureView(@Nullable VideoTextureView textureView) {
		this.textureView = textureView;
	}

	/**
	 * Keyed by track index; getTrackNames hands out this same array, so whoever fills it changes
	 * what getSelectedTrackInfo reports.
	 */
	private final SparseArray<Pair<String, String>> trackNames = new SparseArray<>();
	/**
	 * Null or -1 both mean no track is selected.
	 */
	private Integer selectedTrack = null;

	public final SparseArray<Pair<String, String>> getTrackNames() {
		return trackNames;
	}

	public abstract void setSpeed(float multiplier);

	public abstract float getSpeed();

	public void setSelectedTrack(@Nullable Integer i) {
		selectedTrack = i;
	}

	public abstract void setDataSource(String url, int httpConnectTimeout, boolean enableSlideBackVod, boolean enablePreCacheVod, boolean parallelDownload, long size);

	public void setAudioEnabled(boolean enabled) {

	}

	public abstract void prepareWithFlags(boolean resetPosition, boolean resetState);

	public abstract void release();

	public final VideoInfo getMediaInfo() {
		return mediaInfo;
	}


	@Nullable
	public final Pair<Integer, Pair<String, String>> getSelectedTrackInfo() {
		// Example: with selectedTrack 2 and a names pair stored at key 2, the result is (2, that
		// pair); if key 2 was never filled, SparseArray.get gives null and the result is (2,
		// null).
		if (selectedTrack == null || selectedTrack == -1) {
			return null;
		}
		return Pair.create(selectedTrack, trackNames.get(selectedTrack));
	}

	/**
	 * Default is an immutable empty list, so callers must not add to it.
	 */
	public List<Integer> getAvailableTracks() {
		return Collections.emptyList();
	}

	public boolean isReady() {
		return false;
	}

	public final PlaybackController getController() {
		return controller;
	}

	public abstract void setVolume(float volume);

	public abstract float getVolume();

	/**
	 * Only start sets it and only pause clears it; the field is private, so subclasses change it
	 * through those two methods.
	 */
	private boolean started;

	/**
	 * Marks the player started; subclasses start their playback after calling this.
	 */
	public void start() {
		started = true;
	}

	public final boolean isStarted() {
		return started;
	}

	/**
	 * Stops the playback and leaves the player ready for another source; reset keeps the render
	 * target.
	 */
	public abstract void stop();

	public abstract void reset();

	/**
	 * Mutes and then starts, both through the controller; unlike start, it does not set the
	 * started flag.
	 */
	public void startMuted() {
		controller.startMuted();
	}

	public final void unmute() {
		controller.unmute();
	}

	/**
	 * Goes through the controller, whose controls the player engine sets.
	 */
	public void pause() {
		// The flag is cleared even when no controls are set and the pause reaches no engine, so
		// isStarted then reports false.
		started = false;
		controller.pause();
	}

	public abstract void prepare();

	public abstract void attachVideoView(@NonNull VideoTextureView playerSwitcher);

	public abstract void detachVideoView(@NonNull VideoTextureView playerSwitcher);

	public abstract int getCurrentPosition();

	public abstract int getDuration();

	public abstract void seekTo(long position);

	public abstract int getBufferedPercent();

	public abstract boolean isPaused();

	public abstract boolean isPlaying();

	public abstract boolean isMuted();

	public abstract Dimensions getVideoSize();

	@Nullable
	public final SurfaceChangeListener getSurfaceListener() {
		return surfaceListener;
	}

	public final PlayerEvents.EventDispatcher getEventDispatcher() {
		return eventDispatcher;
	}

	public final Context getContext() {
		return context;
	}
}
