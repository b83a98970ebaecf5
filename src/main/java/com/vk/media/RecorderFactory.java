/*
 * Builds a recorder for a camera render, choosing the implementation from the recording type, the
 * live flag and the OS level, then attaching the render to it.
 */
package com.vk.media;

import android.content.Context;
import android.os.Build;

import com.vk.media.camera.CameraRender;
import com.vk.media.ext.live.LiveRecorder;
import com.vk.media.recorder.CodecRecorder;
import com.vk.media.recorder.LoopRecorder;
import com.vk.media.recorder.OriginalRecorder;
import com.vk.media.recorder.RecorderBase;
import com.vk.media.recorder.StreamerRecorder;
import com.vk.media.recorder.SurfaceRecorder;

public final class RecorderFactory {
    public static final RecorderFactory INSTANCE = new RecorderFactory();

    private RecorderFactory() {
    }

    public static final RecorderBase createDefaultRecorder() {
        return (RecorderBase) new OriginalRecorder();
    }

    /**
     * The type wins over the flag: LOOP and LIVE types pick their recorders whatever isLive says;
     * any other type gets the codec recorder only on API 21 or newer when isLive is false, and the
     * streamer recorder otherwise.
     */
    public static final RecorderBase createRecorder(Context context, CameraRender render, RecorderBase.RecordingType type, boolean isLive) {
        SurfaceRecorder recorder;
        if (type == RecorderBase.RecordingType.LOOP) {
            recorder = new LoopRecorder();
        } else if (type == RecorderBase.RecordingType.LIVE) {
            recorder = new LiveRecorder(context, true);
        } else if (!isLive && Build.VERSION.SDK_INT >= 21) {
            recorder = new CodecRecorder();
        } else {
            recorder = new StreamerRecorder(context, false);
        }
        recorder.setRender(render);
        return (RecorderBase) recorder;
    }
}
