package com.vk.media.recorder;

import com.vk.media.encoder.MediaWorker;

/**
 * Hears the end of a loop's encoding after the loop recorder stopped itself; a loop that could not
 * be written is reported as the recorder's missing-file error (1002).
 */
public final class AutoStopCallback implements MediaWorker.WorkerCallback {
    private final RecorderBase recorder;

    public AutoStopCallback(RecorderBase recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish(boolean success) {
        if (!success) {
            recorder.notifyError(1002, true);
        }
    }
}
