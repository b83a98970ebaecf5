package com.vk.camera;

/**
 * The camera's facings and the listener its recorder tells of the platform recorder's events.
 */
public final class CameraObject {

    private CameraObject() {
    }

    public enum CameraMode {
        BACK, FRONT
    }

    public interface RecordingListener {
        void onError();

        void onInfo(int what, int extra);
    }
}
