package com.vk.media.ext.live;

import android.content.Context;

import com.vk.media.recorder.StreamerRecorder;

/**
 * The live broadcast's recorder: a streamer recorder that streams to its output address.
 */
public class LiveRecorder extends StreamerRecorder {

    public LiveRecorder(Context context, boolean live) {
        super(context, live);
    }

    @Override
    public RecordingType getRecordingType() {
        return RecordingType.LIVE;
    }
}
