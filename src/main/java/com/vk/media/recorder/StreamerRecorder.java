/*
 * Records to a file or live-streams camera frames through a StreamEncoder built by StreamerBuilder
 * and fed through its input surface. prepare opens the encoder and sets the state to PREPARING.
 * Recording actually begins in startRecording, which start() and both capture callbacks call, so
 * it runs once the start request and the STARTED capture states have all arrived. Output goes to
 * outputFile when set, and otherwise streams to url. A change of profile resolution releases the
 * encoder and sets restartPending, so the callbacks re-run prepare once audio and video capture
 * are both STOPPED.
 */
package com.vk.media.recorder;

import android.content.Context;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.vk.media.camera.CameraUtils;
import com.vk.media.recorder.impl.StreamEncoder;
import com.vk.media.recorder.impl.Streamer;
import com.vk.media.recorder.impl.Streamer.CAPTURE_STATE;
import com.vk.media.recorder.impl.Streamer.CONNECTION_STATE;
import com.vk.media.recorder.impl.Streamer.MODE;
import com.vk.media.recorder.impl.Streamer.RECORD_STATE;
import com.vk.media.recorder.impl.Streamer.Resolution;
import com.vk.media.recorder.impl.Streamer.STATUS;
import com.vk.media.recorder.impl.StreamerBuilder;
import com.vk.media.recorder.impl.connection.ConnectionConfig;
import com.vk.media.recorder.impl.utils.EncoderConfig;

public class StreamerRecorder extends SurfaceRecorder {

    protected final static String TAG = StreamerRecorder.class.getSimpleName();

    private final Context context;
    /**
     * Decides the reported recording type and whether a failed tick stops recording.
     */
    private boolean live;

    private StreamEncoder streamer;
    private CAPTURE_STATE videoState = CAPTURE_STATE.FAILED;
    private CAPTURE_STATE audioState = CAPTURE_STATE.FAILED;
    private MODE mode = MODE.AUDIO_VIDEO;
    /**
     * Set when the encoder must be rebuilt after capture stops; a successful prepare() clears it.
     */
    private boolean restartPending = false;
    /**
     * Id returned by startStreaming and kept for stopStreaming; -1 means no stream is open.
     */
    private int streamId = -1;

    private StreamerListener listener = new StreamerListener();

    public StreamerRecorder(Context context, boolean live) {
        this.context = context;
        this.live = live;
    }

    @Override
    public RecordingType getRecordingType() {
        if (live) {
            return RecordingType.LIVE;
        } else {
            return RecordingType.ORIGINAL;
        }
    }

    @Override
    public void setProfile(CamcorderProfile profile) {
        // Both flags are computed before super.setProfile replaces currentProfile.
        final boolean firstInit = currentProfile == null;
        final boolean sizeChanged = !CameraUtils.isSameResolution(currentProfile, profile);

        if (sizeChanged) {
            Log.d(TAG, "setProfile: " + (currentProfile != null ? currentProfile.videoFrameWidth + "x" + currentProfile.videoFrameHeight : null) + " -> " + (profile != null ? profile.videoFrameWidth + "x" + profile.videoFrameHeight : null));
        }

        super.setProfile(profile);

        if (sizeChanged || firstInit) {
            final boolean emptyBefore = firstInit;
            // The rebuild runs later on handler. For the first profile it prepares at once and
            // marks a restart pending only if that fails. For a size change it releases and leaves
            // restartPending set, so a STOPPED capture callback rebuilds.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "start restart pending");
                    release();
                    restartPending = !emptyBefore;

                    if (emptyBefore) {
                        if (!prepare()) {
                            release();
                            restartPending = true;
                        }
                    }

                    Log.d(TAG, "finish restart pending");
                }
            });
        }
    }

    @Override
    protected boolean onTick(long time) {
        if (!super.onTick(time)) {
            // A failed tick stops and reports failure only for file recording; live sessions
            // ignore it and return true.
            if(!live) {
                stop();
                onFailure();
                return false;
            }
        }
        return true;
    }

	private void startRecording()
	{
		// Readiness depends on mode: AUDIO_VIDEO needs both capture states STARTED, and VIDEO_ONLY
		// needs only video. Any other mode stops, and since ready stays false the method returns.
		boolean ready = false;
		if(mode == MODE.AUDIO_VIDEO)
		{
			ready = (videoState == CAPTURE_STATE.STARTED && audioState == CAPTURE_STATE.STARTED);
		}
		else if(mode == MODE.VIDEO_ONLY)
		{
			ready = (videoState == CAPTURE_STATE.STARTED);
		}
		else
		{
			stop();
		}
		
		if(!ready)
			return;
		
		Log.d(TAG, "startRecord recording=" + recording + " state=" + state + " url=" + url);
		// When no recording is requested, or the state is already RECORDING, only the state moves
		// to PREPARED, calling onPrepared once per change.
		if (!recording || state == State.RECORDING) {
			if (state != State.PREPARED) {
				state = State.PREPARED;
				onPrepared();
			}

			return;
		}

		// A file destination takes priority over url; stop() checks them in the same order.
		if (outputFile != null) {
			try
			{
				streamer.startRecording(outputFile);
			}
			catch(Throwable e)
			{
				if(recording)
					Log.d(TAG, "can't start recording " + e);
				recording = false;
				state = State.PREPARED;
				// Recording is cleared here, so start() returns false for this failure.
				notifyError(1001, true);
				return;
			}
		} else if (!TextUtils.isEmpty(url)) {
			ConnectionConfig config = new ConnectionConfig();
			config.url = url;
			config.mode = this.mode;
			streamId = streamer.startStreaming(config);
		}

		state = State.RECORDING;
	}

    @Override
    public boolean prepare() {
        // A true result from the base prepare is returned without building a new encoder.
        if (super.prepare()) {
            return true;
        }

        release();

        if (currentProfile == null) {
            Log.e(TAG, "can't create recorder on empty profile");
            return false;
        }

        Log.d(TAG, "prepare on: " + currentProfile.videoFrameWidth + "x" + currentProfile.videoFrameHeight + " " + (live ? " live to " + url : " file"));

        boolean streamerCreated = false;

        // up to two attempts to create the streamer
        for (int i = 0; i < 2; i++) {

            StreamerBuilder builder = new StreamerBuilder();
            builder.setContext(context);
            builder.setCallback(listener);

            EncoderConfig.AudioEncoderConfig audioEncoderConfig = new EncoderConfig.AudioEncoderConfig();
            audioEncoderConfig.source = MediaRecorder.AudioSource.CAMCORDER;
            audioEncoderConfig.channels = 1; // mono
            audioEncoderConfig.sampleRate = currentProfile.audioSampleRate;
            audioEncoderConfig.bitRate = currentProfile.audioBitRate;
            builder.setAudioConfig(audioEncoderConfig);

            EncoderConfig.VideoEncoderConfig videoEncoderConfig = new EncoderConfig.VideoEncoderConfig();
            videoEncoderConfig.format = 1;
            videoEncoderConfig.bitRate = currentProfile.videoBitRate;
            // Resolution takes the profile height first, then the width.
            videoEncoderConfig.resolution = new Resolution(currentProfile.videoFrameHeight, currentProfile.videoFrameWidth);
            builder.setVideoConfig(videoEncoderConfig);

            builder.setQuality(80);

            streamer = builder.build(mode);

            try {
                streamer.open();

                // Audio starts only in AUDIO_VIDEO mode; in VIDEO_ONLY, startRecording never waits
                // on audio.
                if (mode == MODE.AUDIO_VIDEO) {
                    streamer.startAudio();
                }

                streamerCreated = true;
                break;
            } catch (Throwable e) {
                Log.e(TAG, "can't create video encoder: " + e + " attempt: " + i);

                release();
            }
        }

        if (streamerCreated) {
            // The state is PREPARING, not PREPARED: startRecording sets PREPARED once capture
            // reports STARTED.
            state = State.PREPARING;
            restartPending = false;
        }

        return streamerCreated;
    }

    @Override
    protected boolean canRecordFrame() {
        // Flushes the encoder on every call and always allows the frame.
        if(streamer != null)
            streamer.flush();
        return true;
    }

    @Override
    public Surface createInputSurface() {
        return streamer != null ? streamer.getInputSurface() : null;
    }

    @Override
    public boolean start() {

        // With no encoder or no destination, the request is ignored and the current flag is
        // returned.
        if (streamer == null || (outputFile == null && TextUtils.isEmpty(url))) {
            return recording;
        }

        Log.d(TAG, "start recording " + state);

        // Set before startRecording so that, if capture is not yet STARTED, a later capture
        // callback starts the recording.
        recording = true;
		startRecording();

        return recording;
    }

    @Override
    public void stop() {
        // Read before super.stop() and used for the empty-file check below.
        final long duration = getDuration();

        super.stop();

        if (streamer == null || !recording) {
            return;
        }

        recording = false;

		if(outputFile != null)
		{
			try
			{
				streamer.stopRecording();
			}
			catch(Throwable e)
			{
				Log.d(TAG, "can't stop recording " + e);
			}
		}
		else if(!TextUtils.isEmpty(url) && streamId != -1)
		{
			try
			{
				streamer.stopStreaming(streamId);
			}
			catch(Throwable e)
			{
				Log.d(TAG, "can't stop streaming " + e);
			}
			streamId = -1;
		}
        state = State.PREPARED;
		// For example, a 1500 ms recording whose file is missing or 0 bytes is reported as error
		// 1002; recordings of 1000 ms or less are not checked.
		if(duration > 1000 && outputFile != null && (!outputFile.exists() || outputFile.length() <= 0))
		{
            Log.e(TAG, "error: duration=" + duration + " sec, file length=" + outputFile.length());
            notifyError(1002, true);
		}
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    protected void onRelease() {
        if (streamer != null) {
            // stop() runs first, while streamer is still set, since stop returns early on a null
            // streamer.
            stop();
            state = State.IDLE;
            streamer.stopVideo();
            streamer.stopAudio();
            streamer.release();
            streamer = null;
            // Setting both states to STOPPED matches the restartPending condition in the capture
            // callbacks.
            audioState = CAPTURE_STATE.STOPPED;
            videoState = CAPTURE_STATE.STOPPED;
        }
    }

    private final class StreamerListener implements Streamer.StreamerCallback {

        @Override
        public Handler getHandler() {
            return handler;
        }

        @Override
        public void onVideoCaptureStateChanged(CAPTURE_STATE state) {
            Log.d(TAG, "onVideoCaptureStateChanged: " + state + "(" + StreamerRecorder.this.state + ")");

            videoState = state;

            // STARTED may complete readiness. FAILED only stops, while ENCODER_FAIL releases the
            // encoder; both end in IDLE and report 1000 or 1001 respectively.
            if (state == CAPTURE_STATE.STARTED) {
				startRecording();
            } else if (state == CAPTURE_STATE.FAILED || state == CAPTURE_STATE.ENCODER_FAIL) {
				if(state == CAPTURE_STATE.ENCODER_FAIL)
					release();
				else
					stop();
                StreamerRecorder.this.state = State.IDLE;
                notifyError(state == CAPTURE_STATE.FAILED ? 1000 : 1001, true);
            } else if (state == CAPTURE_STATE.STOPPED) {
                // Rebuilds only once both audio and video report STOPPED, whichever arrives last.
                if (restartPending && videoState == CAPTURE_STATE.STOPPED && audioState == CAPTURE_STATE.STOPPED) {
                    prepare();
                }
            }
        }

        @Override
        public void onAudioCaptureStateChanged(CAPTURE_STATE state) {
            Log.d(TAG, "onAudioCaptureStateChanged: " + state + "(" + StreamerRecorder.this.state + ")");
            audioState = state;

            if (state == CAPTURE_STATE.STARTED) {
				startRecording();
            } else if (state == CAPTURE_STATE.FAILED || state == CAPTURE_STATE.ENCODER_FAIL) {
				if(state == CAPTURE_STATE.ENCODER_FAIL)
					release();
				else
					stop();
                StreamerRecorder.this.state = State.IDLE;
                // Same codes as video, but with false as the second argument.
                notifyError(state == CAPTURE_STATE.FAILED ? 1000 : 1001, false);
            } else if (state == CAPTURE_STATE.STOPPED) {
                if (restartPending && videoState == CAPTURE_STATE.STOPPED && audioState == CAPTURE_STATE.STOPPED) {
                    prepare();
                }
            }
        }

        @Override
        public void onConnectionStateChanged(CONNECTION_STATE state, STATUS status) {
            Log.d(TAG, "onConnectionStateChanged: " + state + " status: " + status);

            // RECORD reports the stream as recording, CONNECTED and DISCONNECTED set the
            // connection flag, and other states are only logged.
            if(state == CONNECTION_STATE.RECORD) {
                onStreamRecording();
            }else if(state == CONNECTION_STATE.CONNECTED) {
                setConnected(true);
            } else if (state == CONNECTION_STATE.DISCONNECTED) {
                setConnected(false);
            }
        }

        @Override
        public void onRecordStateChanged(RECORD_STATE state) {
            Log.d(TAG, "onRecordStateChanged " + state + "(" + StreamerRecorder.this.state + ")");

            // The start time is resynced only when the encoder confirms recording while this
            // recorder is RECORDING.
            if (state == RECORD_STATE.STARTED && StreamerRecorder.this.state == State.RECORDING) {
                syncStartTime();
            }
        }

    }
}
