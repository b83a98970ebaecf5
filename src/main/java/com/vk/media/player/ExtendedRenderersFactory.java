/*
 * Builds the audio renderer list: it always adds one MediaCodec audio renderer and then, unless
 * extensions are off, loads Opus, FLAC and FFmpeg renderers by reflection when their classes are
 * on the classpath. On API levels below 21 the MediaCodec renderer is
 * StandaloneClockAudioRenderer, which hands ExoPlayer its own StandaloneMediaClock in place of the
 * clock MediaCodecAudioRenderer provides. That clock is started, stopped and repositioned from the
 * renderer's own start, stop and position-reset callbacks.
 */
package com.vk.media.player;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MediaClock;
import com.google.android.exoplayer2.util.StandaloneMediaClock;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public final class ExtendedRenderersFactory extends DefaultRenderersFactory {

	public ExtendedRenderersFactory(final Context context) {
		super(context);
	}

	@Override
	protected final void buildAudioRenderers(final Context context,
											 @Nullable final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
											 final AudioProcessor[] audioProcessors,
											 final Handler eventHandler,
											 final AudioRendererEventListener eventListener,
											 final int extensionRendererMode,
											 final ArrayList<Renderer> out) {
		// Both branches get the same arguments; only the clock handling differs between the two
		// classes.
		out.add(Build.VERSION.SDK_INT < 21
				? new StandaloneClockAudioRenderer(context, MediaCodecSelector.DEFAULT, drmSessionManager, false,
				eventHandler, eventListener, AudioCapabilities.getCapabilities(context), audioProcessors)
				: new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT, drmSessionManager, false,
				eventHandler, eventListener, AudioCapabilities.getCapabilities(context), audioProcessors));

		if (extensionRendererMode == EXTENSION_RENDERER_MODE_OFF) {
			return;
		}
		// The MediaCodec renderer was just added at size-1, so this index lands right after it for
		// ON mode and, after the decrement, right before it for PREFER mode. Example with an empty
		// list and all three extensions present: ON gives [MediaCodec, Opus, FLAC, FFmpeg], PREFER
		// gives [Opus, FLAC, FFmpeg, MediaCodec].
		int extensionRendererIndex = out.size();
		if (extensionRendererMode == EXTENSION_RENDERER_MODE_PREFER) {
			extensionRendererIndex--;
		}

		// A missing class is skipped quietly, but any other failure, such as a missing
		// three-argument constructor, leaves this method as a RuntimeException.
		try {
			final Class<?> clazz = Class.forName("com.google.android.exoplayer2.ext.opus.LibopusAudioRenderer");
			final Constructor<?> constructor = clazz.getConstructor(Handler.class,
					AudioRendererEventListener.class, AudioProcessor[].class);
			final Renderer renderer = (Renderer) constructor.newInstance(eventHandler, eventListener,
					audioProcessors);
			// Incrementing after each insert keeps the extensions in Opus, FLAC, FFmpeg order.
			out.add(extensionRendererIndex++, renderer);
		} catch (ClassNotFoundException e) {
			// Expected if the app was built without the extension.
		} catch (Exception e) {
			// The extension is present, but instantiation failed.
			throw new RuntimeException("Error instantiating Opus extension", e);
		}

		try {
			final Class<?> clazz = Class.forName("com.google.android.exoplayer2.ext.flac.LibflacAudioRenderer");
			final Constructor<?> constructor = clazz.getConstructor(Handler.class,
					AudioRendererEventListener.class, AudioProcessor[].class);
			final Renderer renderer = (Renderer) constructor.newInstance(eventHandler, eventListener,
					audioProcessors);
			out.add(extensionRendererIndex++, renderer);
		} catch (ClassNotFoundException e) {
			// Expected if the app was built without the extension.
		} catch (Exception e) {
			// The extension is present, but instantiation failed.
			throw new RuntimeException("Error instantiating FLAC extension", e);
		}

		try {
			final Class<?> clazz = Class.forName("com.google.android.exoplayer2.ext.ffmpeg.FfmpegAudioRenderer");
			final Constructor<?> constructor = clazz.getConstructor(Handler.class,
					AudioRendererEventListener.class, AudioProcessor[].class);
			final Renderer renderer = (Renderer) constructor.newInstance(eventHandler, eventListener,
					audioProcessors);
			out.add(extensionRendererIndex++, renderer);
		} catch (ClassNotFoundException e) {
			// Expected if the app was built without the extension.
		} catch (Exception e) {
			// The extension is present, but instantiation failed.
			throw new RuntimeException("Error instantiating FFmpeg extension", e);
		}
	}

	/**
	 * Reports playback position from elapsed real time kept by its own clock rather than from the
	 * audio output.
	 */
	public static final class StandaloneClockAudioRenderer extends MediaCodecAudioRenderer {

		/**
		 * Not running until onStarted; the overrides below drive it alongside the renderer.
		 */
		private final StandaloneMediaClock clock = new StandaloneMediaClock(Clock.DEFAULT);

		// playClearSamplesWithoutKeys is ignored; false is always passed to the superclass.
		StandaloneClockAudioRenderer(final Context context, final MediaCodecSelector mediaCodecSelector,
									 @Nullable final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
									 final boolean playClearSamplesWithoutKeys,
									 @Nullable final Handler eventHandler,
									 @Nullable final AudioRendererEventListener eventListener,
									 @Nullable final AudioCapabilities audioCapabilities,
									 final AudioProcessor... audioProcessors) {
			super(context, mediaCodecSelector, drmSessionManager, false, eventHandler, eventListener,
					audioCapabilities, audioProcessors);
		}

		/**
		 * Returning this clock makes ExoPlayer read the playback position from it.
		 */
		@Override
		public final MediaClock getMediaClock() {
			return clock;
		}

		@Override
		protected final void onPositionReset(final long positionUs, final boolean joining) throws ExoPlaybackException {
			super.onPositionReset(positionUs, joining);
			// After a seek or join the clock jumps to positionUs, so time counts on from the new
			// position instead of the old one.
			clock.resetPosition(positionUs);
		}

		@Override
		protected final void onStarted() {
			super.onStarted();
			// Starting and stopping the clock with the renderer means the position only advances
			// while the renderer is started.
			clock.start();
		}

		@Override
		protected final void onStopped() {
			super.onStopped();
			clock.stop();
		}
	}
}
