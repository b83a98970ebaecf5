package com.vk.media.camera;

import com.vk.media.MediaUtils.FrameMetadata;

/**
 * A source of the camera's preview frames (NV21 bytes with their size and format), each handed to its listener.
 */
public interface FrameSource {

    interface FrameListener {
        void onFrame(byte[] frame, int width, int height, int format);
    }

    /** A buffer that holds one preview frame of the given size. */
    static byte[] allocateBuffer(FrameMetadata metadata) {
        return new byte[CameraUtils.getFrameBufferSize(metadata)];
    }

    void onFrame(byte[] frame, int width, int height, int format);

    void release();

    /** Passes frames on to its listener once prepared, until released. */
    abstract class FrameSourceBase implements FrameSource {
        private final FrameMetadata frameSize = new FrameMetadata();
        private FrameListener listener;
        private boolean prepared;

        public void setFrameSize(FrameMetadata size) {
            frameSize.set(size);
        }

        public void prepare() {
            prepared = true;
        }

        public void setFrameListener(FrameListener listener) {
            this.listener = listener;
        }

        @Override
        public void onFrame(byte[] frame, int width, int height, int format) {
            if (prepared && listener != null) listener.onFrame(frame, width, height, format);
        }

        @Override
        public void release() {
            prepared = false;
            listener = null;
        }
    }
}
