package com.vk.media.camera;

import android.hardware.Camera;

/**
 * The camera whose preview the recorders draw from; its config is the opened device the recorder
 * and the shots are taken with.
 */
public final class PreviewCamera {

    public static class CameraConfig {
        private final Camera camera;

        public CameraConfig(Camera camera) {
            this.camera = camera;
        }

        public Camera getCamera() {
            return camera;
        }

        public Camera.Parameters getParameters() {
            return camera.getParameters();
        }

        /** The preview's frames go to the source, each in a buffer given back with addCallbackBuffer. */
        public void setFrameSource(final FrameSource source) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            final int format = camera.getParameters().getPreviewFormat();
            camera.setPreviewCallbackWithBuffer(source == null ? null : (data, c) -> source.onFrame(data, size.width, size.height, format));
        }

        public void addCallbackBuffer(byte[] buffer) {
            camera.addCallbackBuffer(buffer);
        }

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            camera.takePicture(shutter, raw, postview, jpeg);
        }
    }
}
