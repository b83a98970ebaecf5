/*
 * Queues player commands as Messages on a given Looper and runs them there against an
 * ExoPlayerWrapper held only weakly, so messages that arrive after the wrapper is collected are
 * dropped. Codes: 0 prepare with arg1 and arg2 as flags, 1 release, 2 seek, 3 start or stop from
 * arg1, 4 set surface, 5 select track.
 */
package com.vk.media.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vk.media.player.exo.ExoPlayerWrapper;

import java.lang.ref.WeakReference;

public final class PlayerHandler extends Handler {

	public static final class Companion {
		private Companion() {
		}

		public Companion(byte marker) {
			this();
		}
	}

	public static final Companion Companion = new Companion((byte) 0);

	/**
	 * Starts as an empty reference, so all messages are ignored until setPlayer is called.
	 */
	private WeakReference<ExoPlayerWrapper> listener = new WeakReference<>(null);

	public PlayerHandler(final Looper looper) {
		super(looper);
	}

	public final void setSurfaceTexture(final SurfaceTexture surface) {
		sendCommand(surface, 0, 0, 4);
	}

	public final void setPlayer(final ExoPlayerWrapper listener) {
		this.listener = new WeakReference<>(listener);
	}

	/**
	 * obtainMessage reuses a pooled Message, and sendToTarget posts it to this handler's queue, so
	 * commands run later, in order, on the looper thread.
	 */
	public final void sendCommand(final Object object, final int a1, final int a2, final int messageCode) {
		final Message message = obtainMessage(messageCode);
		message.obj = object;
		message.arg1 = a1;
		message.arg2 = a2;
		message.sendToTarget();
	}

	@Override
	public final void handleMessage(final Message message) {
		final ExoPlayerWrapper listener = this.listener.get();
		if (listener == null) return;
		switch (message.what) {
			case 0:
				// A flag is true only when its arg is exactly 1; 2 counts as false.
				listener.prepare(message.arg1 == 1, message.arg2 == 1);
				break;
			case 1:
				listener.release();
				break;
			case 2:
				// Only a Long is accepted: sendCommand(5000L, 0, 0, 2) seeks to 5000, while a
				// boxed int 5000 is not a Long and seeks to 0.
				final Long position = message.obj instanceof Long ? (Long) message.obj : null;
				listener.seekTo(position != null ? position : 0);
				break;
			case 3:
				listener.setStarted(message.arg1 == 1);
				break;
			case 4:
				listener.setSurface(message.obj instanceof SurfaceTexture ? (SurfaceTexture) message.obj : null);
				break;
			case 5:
				listener.setSelectedTrack(message.obj instanceof Integer ? (Integer) message.obj : null);
				break;
			default:
				break;
		}
	}
}
