/*
 * Wraps a native media library that opens, plays, pauses, seeks and closes a stream, and receives
 * its decoded output through addAudioData and addRawData. Audio chunks go into a queue that drops
 * its oldest entry when full, and a background thread drains it into a 16-bit PCM AudioTrack. The
 * playback position is derived from the number of samples queued since the last seek, plus the
 * seek target. Video buffers are fed to an H.264 MediaCodec created on the first frame, which
 * either renders to the surface from setSurface or copies the frame into videoQueue. play, pause,
 * stop and isStopped only reach the native side after open has succeeded, and release tears
 * everything down once.
 */
package com.zenvatix.mediaengine;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Player {
	
	private MediaCodec decoder;
	/**
	 * Reused on every dequeueOutputBuffer call; its offset and size locate the frame bytes when
	 * copying.
	 */
	private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private ByteBuffer[] inputBuffers;
	private BlockingQueue<byte[]> videoQueue = new LinkedBlockingQueue<byte[]>();
	
	private BlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<byte[]>();
	private AudioPlaybackThread audioThread;
	/**
	 * Counts frames per channel queued since the last seek, and audioPosition converts them to
	 * seconds.
	 */
	private long audioSampleCount  = 0;
	private volatile float audioPosition = 0;
	private float seekOffset = 0;
	/**
	 * Queue length seen just before the most recent audio chunk was added.
	 */
	private volatile int audioQueueSize;
	private boolean enableSound = true;
	private boolean renderToSurface = true;

	private volatile boolean released = false;
	public volatile boolean playing = false;
	public volatile boolean resolutionChanged = false;
	
	private int videoWidth;
	private int videoHeight;
	private int decodedFrameCount;
	private Surface surface;
    private boolean opened = false;
	
	private static final String TAG = Player.class.getSimpleName();
	
	private LateCallback lateCallback;
	public interface LateCallback {
	}
	public void setLateCallback(LateCallback onLate) {
		this.lateCallback = onLate;
	}
	
	public static native void setPlayerAudioFilter(String coeffs);
	/**
	 * open treats a return of 0 as success.
	 */
	public native int ffOpen(String uri, boolean enableSound);
	public native void ffClose();
	public native void ffSetVolume(float volume);
	public native void ffPlay();
	public native void ffPause();
	public native void ffStop();
	public native void ffSeek(float seconds);
	public native float ffGetDuration();
	public native boolean ffGetStopped();
	public native int ffGetJBPackets();
	static {
		// The library must load before any native method above is called.
		System.loadLibrary("ffmpeg_small");
	}
	
	/**
	 * Starts its own thread from the constructor, so each instance plays exactly one stream
	 * format.
	 */
	private class AudioPlaybackThread implements Runnable {
		private final String className = AudioPlaybackThread.class.getSimpleName();
		private final Thread thread = new Thread(this, className);
        volatile boolean stopRequested = false;
        
        int channelType;
        int sampleRate;
        public AudioPlaybackThread(int channelType, int sampleRate) {
        	this.channelType = channelType;
        	this.sampleRate = sampleRate;
        	thread.start();
        }
        
        /**
         * Notifying under the audioQueue lock wakes a run loop blocked in wait. The join then
         * makes sure the AudioTrack is released before the queue is cleared.
         */
        public final void stop2() {
	        if (thread.isInterrupted())
	            return;
	        stopRequested = true;
	        synchronized (audioQueue) {
	        	audioQueue.notify();		        
			}
	        try {
	            thread.join();
	        } catch (InterruptedException ignored) {
	        }
	        audioQueue.clear();
        }
        
        @Override
        public void run() {
			AudioTrack audioTrack;
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                int channelConfig;
                if (channelType==1) {
                    channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                } else {
                	channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
                }
                // round the minimum buffer size up to a multiple of 4096 bytes
				int minBufferSize = (AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT) + 4095) / 4096 * 4096;
                // The track gets the rounded size; for example a minimum of 7056 bytes becomes
                // (7056+4095)/4096*4096 = 8192.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
						    channelConfig,
						    AudioFormat.ENCODING_PCM_16BIT,
						    minBufferSize,
						    AudioTrack.MODE_STREAM);
				audioTrack.play();
			} catch (Exception ex) {
				// If the track cannot be created the thread ends, and later chunks simply
				// accumulate in the queue.
				return;
			}
			try {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			} catch (Exception ex) {
			}
			for (;;) {
				if (stopRequested)
					break;
				byte[] chunk = audioQueue.poll();
				if (chunk==null) {
					synchronized (audioQueue) {
						try {
							// Both conditions are rechecked inside the lock that addAudioData and
							// stop2 notify under, so a chunk or stop signalled just before this
							// point is not slept through.
							if (!stopRequested && audioQueue.isEmpty())
								audioQueue.wait();
						} catch (InterruptedException e) {}
					}
				} else {
                    int remaining = chunk.length;
                    int offset = 0;
                    // A short write advances offset; a result of zero or less abandons the rest of
                    // this chunk.
                    while (remaining>0) {
                    	try {
							int written = audioTrack.write(chunk, offset, remaining);
							if (written<=0) {
								break;									
							}
							offset += written;
							remaining -= written;
                    	} catch (Exception e) {
                    	}
                    }
				}
			}
			// Stop, flush and release run on this thread once the loop exits on stopRequested.
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.release();
        }
	};
	
	public Player() {
		super();
        this.audioSampleCount = 0;
		this.enableSound = true;
		this.renderToSurface = true;
		
	}
	
	public void pmeEvent(int event, int arg) {		
	}

	@SuppressLint("NewApi")
	public void setSurface(Surface surface) {
		this.surface = surface;
	}
	
	public void open(String fileName) {
		// Clearing released lets release run again after a reopen.
		released = false;
		int ret = ffOpen(fileName, enableSound);
		opened = ret == 0;
	}
	
	public boolean play() {
        if (!opened)
            return false;
		playing = true;
		ffPlay();
		return true;
	}
	
	public void pause() {
        if (!opened)
            return;
		playing = false;
		ffPause();
	}
	
	public void stop() {
        if (!opened)
            return;
		playing = false;
		ffStop();
	}
	
	public float getDuration() {
		return ffGetDuration();
	}
	
	public float getPlaybackPosition() {
		// For example, after seek(30) and then 44100 frames queued at 44100 Hz, the position is 30
		// + 1.0 = 31.0 seconds.
		return audioPosition + seekOffset;
	}
	
	public void seek(float seconds) {
		// Resetting the counters makes the position restart from the seek target.
		seekOffset = seconds;
		audioSampleCount  = 0;
		audioPosition = 0;
		ffSeek(seconds);
	}
	
	public boolean isStopped() {
        if (!opened)
            return true;
		return ffGetStopped();
	}
	
	public void setVolume(float volume) {
		ffSetVolume(volume);
	}
	
	public void release() {
		if (released) 
			return;
		released = true;
        opened = false;
		playing = false;
		// The native side is closed first, then the audio thread is joined, then the decoder is
		// stopped.
		ffClose();
		if (audioThread!=null) {
			audioThread.stop2();	
			audioThread = null;
		}
		if (decoder!=null) {
			try {
				decoder.stop();
				decoder.release();
			} catch (IllegalStateException e) {
				Log.e(TAG, "can't stop decoder "+e);
			}
			decoder = null;
		}
	}
	
	/**
	 * data is 16-bit PCM and channelType is the channel count, so frames = length/(2*channels);
	 * 4096 bytes of stereo is 1024 frames, about 0.021 s at 48000 Hz. Returns the queue size
	 * before this add, or 0 when not playing.
	 */
	public int addAudioData(byte[] data, int channelType, int sampleRate) {
		if (!playing || released)
			return 0;
		audioSampleCount += data.length/(2*channelType);
		audioPosition = (float)(audioSampleCount/(double)sampleRate);
		if (audioThread==null) {
			// The thread is created with the first chunk's channel count and rate; later values
			// are not applied to it.
			audioThread = new AudioPlaybackThread(channelType, sampleRate);
		}
		synchronized (audioQueue) {
			int size = audioQueue.size();
			audioQueueSize = size;
			// At 17 entries the oldest is dropped before the offer, so the queue never holds more
			// than 17 chunks.
			if (size>16) {
				audioQueue.poll();
			}
			if (audioQueue.offer(data)) {
				audioQueue.notify();
			}
			return size;
		}
	}
	
	public int getVideoWidth() {
		return videoWidth;
	}
	
	public int getVideoHeight() {
		return videoHeight;
	}
	
	/**
	 * Takes one encoded H.264 buffer per call. resolutionChanged is set when the size differs from
	 * the previous frame and is not cleared here.
	 */
	public void addRawData(byte[] data, int width, int height, long pts) {
		if (!playing || data==null || released)
			return;
		boolean sizeChanged = videoWidth!=width||videoHeight!=height;
		videoWidth = width;
		videoHeight = height;
		if (sizeChanged) {
			resolutionChanged = true;
		}

		// The decoder is configured with the first frame's size. On failure it is released and
		// nulled, so the next call tries again.
		if (decoder==null) {
	        try {
	           	decoder = MediaCodec.createDecoderByType("video/avc");
	            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
	            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, renderToSurface ? MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
	            decoder.configure(format, renderToSurface ? surface : null, null, 0);
	            decoder.start();
	            inputBuffers = decoder.getInputBuffers();
			} catch (Exception ex) {
				if (decoder!=null) {
					decoder.release();
					decoder = null;
				}
			}
		}
		if (decoder==null) 
			return;
		try {
			// Waits up to 100000 microseconds (100 ms) for an input buffer. If none is free the
			// frame is skipped, but output is still polled.
			int inputBufferIndex = decoder.dequeueInputBuffer(100000);
			if (inputBufferIndex>=0) {
				ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
				if (inputBuffer==null)
					return;
				inputBuffer.clear();
				
				inputBuffer.put(data);
				decoder.queueInputBuffer(inputBufferIndex, 0, data.length, pts, 0);
			}
			// A timeout of 0 only polls, so at most one decoded frame leaves per call. The
			// negative info codes return below.
			int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo,0);
			switch (outputBufferIndex) {
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					break;
				case MediaCodec.INFO_TRY_AGAIN_LATER:
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					break;
			}
			if (outputBufferIndex < 0) {
                return;
			}
            ++decodedFrameCount;
            if (renderToSurface) {
                // Passing true renders the frame to the configured surface.
                decoder.releaseOutputBuffer(outputBufferIndex, true);
            } else {
                ByteBuffer outputBuffer = decoder.getOutputBuffers()[outputBufferIndex];
                // Only the bytes from bufferInfo.offset for bufferInfo.size are copied before the
                // buffer is returned.
                outputBuffer.position(bufferInfo.offset);
                byte[] lDecodeOutputData = new byte[bufferInfo.size];
                outputBuffer.get(lDecodeOutputData);
                decoder.releaseOutputBuffer(outputBufferIndex, false);
                synchronized (videoQueue) {
                    // Holds at most one frame: when one is already waiting, the new copy is
                    // discarded and waiters are notified again.
                    if (videoQueue.size()>0) {
                        videoQueue.notify();
                    } else {
                        if (videoQueue.offer(lDecodeOutputData)) {
                            videoQueue.notify();
                        }
                    }
                }
            }
		} catch (Exception e) {
		}
	}
	
}
