/* Stand-in for the video player GL render layer (a renderer is not rebuilt here): no EGL context is made, so nothing is drawn offscreen and players draw straight into their views. */
package com.vk.media.render;

import com.vk.media.gles.EglTexture;

/** The input texture of offscreen rendering; without EGL it has no texture id. */
public final class RenderTexture {

    public interface Renderer {
        enum Error {
            EGL_CONTEXT, SURFACE, DRAW
        }
    }

    public interface ErrorListener {
        void onError(Renderer.Error error);
    }

    private EglTexture texture;

    public void attach(EglTexture texture) {
        this.texture = texture;
    }

    public int getTextureId() {
        return texture == null ? 0 : texture.getId();
    }
}
