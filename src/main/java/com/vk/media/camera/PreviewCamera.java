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

        public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            camera.takePicture(shutter, raw, postview, jpeg);
        }
    }
}
