/*
 * Base for recorders that receive GL-rendered frames and pass them to an encoder input surface.
 * The listener's onPrepare stores the profile and frame size, and onFrame calls encodeFrame under
 * a lock shared with release, so the surface is never torn down mid-frame. encodeFrame creates the
 * GlInputSurface lazily, sets the viewport, and stamps a presentation time. Subclasses supply
 * createInputSurface, canRecordFrame and onRelease; the defaults give no surface and record
 * nothing.
 */
package com.vk.media.recorder;

import android.media.CamcorderProfile;
import android.util.Log;
import android.view.Surface;

import com.vk.media.MediaUtils.FrameMetadata;
import com.vk.media.frame.Frame;
import com.vk.media.camera.CameraUtils;
import com.vk.media.gles.GlRenderer;
import com.vk.media.gles.GlUtils;
import com.vk.media.gles.egl.GlInputSurface;

public abstract class SurfaceRecorder extends RecorderBase {

	private final Object lock = new Object();

	private GlInputSurface glInputSurface;

	private final FrameMetadata frameSize = new FrameMetadata();

	protected SurfaceRecorder() {
		super();

		listener = new Listener() {
			@Override
			public final void onPrepare(CamcorderProfile profile, boolean settingsChanged) {
				setProfile(profile);
				SurfaceRecorder.this.frameSize.setSize(CameraUtils.getProfileSize(profile, settingsChanged));
			}

			@Override
			public final void onFrame(Frame frame, GlRenderer renderer, FrameMetadata metadata) {
				synchronized (lock) {
					encodeFrame(frame, renderer, metadata);
				}
			}
		};
	}

	protected void encodeFrame(Frame frame, GlRenderer renderer, FrameMetadata metadata) {
		if (state == State.IDLE) {
			return;
		}

		// The surface is created once the state is PREPARED, or PREPARING in async mode. While
		// createInputSurface returns null, creation is retried on each later frame.
		if (glInputSurface == null && renderer != null && (state == State.PREPARING && isAsync() || state == State.PREPARED)) {
			Surface surface = createInputSurface();
			if (surface != null) {
				new StringBuilder().append("create input surface ").append(surface);
				glInputSurface = new GlInputSurface(renderer, surface, true);
				glInputSurface.makeCurrent();
				if (isAsync()) {
					canRecordFrame();
					GlUtils.checkGlError();
					glInputSurface.setPresentationTime(System.nanoTime());
				}
			}
		}

		if (glInputSurface != null && output != null) {
			int height = frameSize.getHeight();
			int width = frameSize.getWidth();

			if (frameClock != null) {
				frameClock.setViewport(0, 0, width, height);
			}

			try {
				glInputSurface.makeCurrent();
				if (canRecordFrame()) {
					// Clock time is used only when the clock is enabled and the state is PREPARED
					// or RECORDING; a zero result falls back to System.nanoTime.
					long codecTime = clockEnabled && (state == State.PREPARED || state == State.RECORDING) ? frameClock.getFrameTime(frame) : 0;
					glInputSurface.setPresentationTime(codecTime == 0 ? System.nanoTime() : codecTime);
				}
			} catch (Throwable t) {
				Log.e(TAG, "can't record frame " + t);
			}
		}

		// Runs for every frame outside IDLE, even when no surface exists yet.
		onTick(System.nanoTime());
	}

	protected boolean canRecordFrame() {
		return false;
	}

	public Surface createInputSurface() {
		return null;
	}

	protected void onRelease() {

	}

	@Override
	public void release() {
		super.release();

		// Runs after super.release, under the same lock that encodeFrame runs under.
		synchronized (lock) {
			onRelease();

			if (glInputSurface != null) {
				glInputSurface.release();
				glInputSurface = null;
			}
		}
	}

	/**
	 * Sets startTime once, from the first positive frameTime while startTime is still negative;
	 * onSyncStart fires only on that change.
	 */
	protected final void syncStartTime() {
		if (startTime < 0 && frameTime > 0) {
			startTime = frameTime;
			onSyncStart();
		}
	}

}
