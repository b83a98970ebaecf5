/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.audio.AudioProcessor;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

import java.util.ArrayList;

/** The renderers of the player; the platform player behind SimpleExoPlayer decodes on its own. */
public class DefaultRenderersFactory implements RenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    public DefaultRenderersFactory(Context context) {
    }

    protected void buildAudioRenderers(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            AudioProcessor[] audioProcessors, Handler eventHandler, AudioRendererEventListener eventListener,
            int extensionRendererMode, ArrayList<Renderer> out) {
    }
}
