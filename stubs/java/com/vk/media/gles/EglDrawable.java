/* Stand-in for the video player GL render layer (a renderer is not rebuilt here): no EGL context is made, so nothing is drawn offscreen and players draw straight into their views. */
package com.vk.media.gles;

/** Draws a texture into the current surface; without EGL it draws nothing. */
public class EglDrawable {

    public enum Flip {
        NO_FLIP, FLIP_X, FLIP_Y
    }

    /** A test pattern drawer. */
    public static final class TestDrawer {
        public void draw() {
        }
    }

    private EglTexture texture;

    public EglDrawable(EglTexture texture) {
        this.texture = texture;
    }

    public final EglTexture getTexture() {
        return texture;
    }

    public void draw(int textureId, float[] matrix, Flip flip) {
    }

    public final void release(boolean deleteTexture) {
        texture = null;
    }
}
