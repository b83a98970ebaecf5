/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.audio;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.MediaClock;

/**
 * The constructor ignores all arguments, and getMediaClock gives null, whereas ExoPlayer's
 * renderer returns itself as its clock.
 */
public class MediaCodecAudioRenderer implements Renderer {
    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, AudioRendererEventListener eventListener, AudioCapabilities audioCapabilities,
            AudioProcessor... audioProcessors) {
    }

    public MediaClock getMediaClock() {
        return null;
    }

    protected void onPositionReset(long positionUs, boolean joining) throws ExoPlaybackException {
    }

    protected void onStarted() {
    }

    protected void onStopped() {
    }
}
