/*
 * Stand-in for the calls engine's video renderer view (a renderer is not rebuilt): a plain TextureView that the
 * engine would draw a call's video into; with no engine running here it stays empty.
 */
package org.webrtc.videoengine;

import android.content.Context;
import android.view.TextureView;

public class RenderView extends TextureView {
    public RenderView(Context context, boolean opaque) {
        super(context);
        setOpaque(opaque);
    }
}
