/*
 * Records straight from an android.hardware.Camera with a fresh MediaRecorder for each start.
 * start builds and starts it, and stop and release swallow its exceptions. A non-null recorder is
 * what counts as recording, so setCamera must come before start.
 */
package com.vk.media.recorder;

import android.hardware.Camera;
import android.media.MediaRecorder;

public final class OriginalRecorder extends RecorderBase {

    private MediaRecorder recorder = null;
    private Camera camera;

	@Override
    public RecordingType getRecordingType() {
        return RecordingType.ORIGINAL;
    }

    public final void setCamera(Camera camera) {
        this.camera = camera;
    }

    @Override
    public boolean start() {
        try {
            // MediaRecorder requires the sources to be set before setProfile and the output file
            // before prepare(). Any failure releases the recorder and returns false.
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(currentProfile);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setOrientationHint(orientationHint);
			// maxDuration is applied only when positive; zero or less sets no limit.
			if(maxDuration > 0)
				recorder.setMaxDuration(maxDuration);
			recorder.setOnInfoListener(mediaListener);
			recorder.setOnErrorListener(mediaListener);
            recorder.prepare();
            recorder.start();
			onStarted();
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    @Override
    public void stop() {
        if (recorder != null)
			try
			{
				recorder.stop();
			}
			catch (Exception e) 
			{
			};
    }

    @Override
    public void release() {
        if (recorder != null) {
            stop();
			try
			{
            recorder.release();
			}
			catch (Exception e) {};
        }
        // Cleared even when release throws, so isRecording then reports false.
        recorder = null;
    }

    @Override
    public boolean isRecording() {
        return recorder != null;
    }

}
