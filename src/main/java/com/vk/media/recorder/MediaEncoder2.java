/*
 * Encodes raw video frames into an MPEG-4 file using a MediaCodec encoder from CodecFactory and a
 * MediaMuxer. start tears down any previous session, configures and starts the codec, and caches
 * its buffer arrays. startEncoding sets the flag that drain's loop needs. Each drain call takes
 * one chunk from the BufferFiller, stamps it from a frame counter, and writes at most one encoded
 * sample. The call order is start, setFiller, startEncoding, then repeated drain calls; stop
 * releases the muxer and the encoder.
 */
package com.vk.media.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.vk.media.encoder.CodecFactory;

import java.io.File;
import java.nio.ByteBuffer;

@TargetApi (Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaEncoder2 {

	public interface BufferFiller {
		int fill(ByteBuffer buffer);
	}

	private final static String TAG = "f";

	// encoder / muxer
	private MediaCodec encoder;

	private Surface inputSurface;

	private MediaMuxer muxer;

	// Stays -1 until the first sample is written; stopMuxer uses it to tell whether the muxer was
	// ever started.
	private int trackIndex = -1;

	private boolean encoding;

	private File outputFile;

	private MediaCodec.BufferInfo bufferInfo;

	private BufferFiller filler;

	private int frameRate = 0;

	private int frameCount = 0;

	// Input buffer index that was dequeued but not filled, kept so the next drain reuses it rather
	// than dequeuing another.
	private int pendingInputIndex = -1;

	private ByteBuffer[] inputBuffers;

	private ByteBuffer[] outputBuffers;

	private boolean ready = false;

	// Also clears encoding, so any drain loop still running ends on its next check.
	private void stopEncoder() {
		encoding = false;

		if (encoder != null) {
			try {
				encoder.stop();
			} catch (Throwable t) {
				new StringBuilder().append("can't stop encoder ").append(t);
			}

			encoder.release();
			encoder = null;
		}
	}

	// MediaMuxer.stop is only called when a track was added, because only then did drain start the
	// muxer.
	private void stopMuxer() {
		if (muxer != null && trackIndex >= 0) {
			try {
				muxer.stop();
			} catch (Exception e) {
				new StringBuilder().append("can't stop muxer ").append(e);
			}
		}

		trackIndex = -1;
		encoding = false;
	}

	private void releaseMuxer() {
		stopMuxer();

		if (muxer != null) {
			muxer.release();
			muxer = null;
		}
	}

	// The output file is stored before stop(), but the muxer is only created later in drain. If
	// CodecFactory returns no encoder, this returns with encoder null, and every drain call then
	// does nothing.
	public final void start(int width, int height, int bitsPerSecond, int iFrameInterval, File output, boolean live) {
		this.frameRate = 30;
		outputFile = output;

		stop();

		encoder = CodecFactory.createEncoder();
		if (encoder == null) return;

		MediaFormat codecFormat = CodecFactory.createFormat(width, height, bitsPerSecond, 30);

		CodecFactory.configure(encoder, codecFormat);

		ready = CodecFactory.isFormatReady(codecFormat);

		encoder.start();

		trackIndex = -1;
		encoding = false;

		frameCount = 0;
		pendingInputIndex = -1;

		bufferInfo = new MediaCodec.BufferInfo();

		// The arrays are indexed by the indices returned from dequeue calls; output buffers are
		// fetched again on INFO_OUTPUT_BUFFERS_CHANGED.
		outputBuffers = encoder.getOutputBuffers();
		inputBuffers = encoder.getInputBuffers();
	}

	public final void setFiller(BufferFiller filler) {
		this.filler = filler;
	}

	public final void drain(boolean endOfStream) {
		if (encoder == null) return;

		if (endOfStream) {
			// Without an input surface, end of stream closes the encoder and muxer at once, and
			// any output still inside the codec is not written.
			if (inputSurface == null) {
				stopEncoder();
				releaseMuxer();
				return;
			} else {
				encoder.signalEndOfInputStream();
			}
		}

		try {
			if (muxer == null) {
				muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			}

			while (encoding) {
				boolean inputInProgress = false;

				if (inputSurface == null) {
					if (filler != null) {
						// Uses a 2.5 ms timeout. If no buffer is free, input is not in progress
						// and the method returns.
						int inputBufferIndex = pendingInputIndex >= 0 ? pendingInputIndex : encoder.dequeueInputBuffer(2500L);
						pendingInputIndex = -1;
						if (inputBufferIndex >= 0) {
							ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
							int chunkSize = filler.fill(inputBuffer);

							if (chunkSize > 0) {
								// Microseconds from frame count at 30 fps; for example, frame 45
								// gives 1_000_000 * 45 / 30 = 1_500_000.
								long timestamp = (1000 * 1000L * frameCount++) / frameRate;
								encoder.queueInputBuffer(inputBufferIndex, 0, chunkSize, timestamp, 0);
								inputInProgress = true;
							} else {
								// The filler produced nothing, so the buffer is kept for the next
								// call and drain returns at the check below.
								pendingInputIndex = inputBufferIndex;
							}
						}
					}
				} else {
					inputInProgress = true;
				}

				if (!inputInProgress) return;

				int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 2500L);
				// another pass is made only when buffers changed, end of stream was reached
				// or no output is available yet; otherwise drain returns
				boolean keepDraining = false;

				// With endOfStream set, TRY_AGAIN_LATER and format-change results both reach this
				// branch, leave keepDraining false and end the call.
				if (outputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER || endOfStream) {
					if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						outputBuffers = encoder.getOutputBuffers();
						keepDraining = true;
					} else if (outputBufferIndex >= 0) {
						ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];

						//codec config - skipping buffer
						if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
							// this buffer has meta data and it is already copied
							// via getOutputFormat()
							bufferInfo.size = 0;
						}

						// The track is added and the muxer started lazily on the first real
						// sample, using the codec's output format at that moment.
						if (bufferInfo.size > 0 && encoding) {
							if (inputSurface != null) {
								outputBuffer.position(bufferInfo.offset);
								outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
							} else {
								if (trackIndex == -1) {
									trackIndex = muxer.addTrack(encoder.getOutputFormat());
									muxer.start();
								}

								muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
							}
						}

						encoder.releaseOutputBuffer(outputBufferIndex, false);

						// The end-of-stream flag is the only output case that makes another pass.
						// The loop then exits anyway because encoding was just cleared.
						if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							new StringBuilder().append("end of stream reached").append(endOfStream ? " by user" : " unexpectedly");
							encoding = false;
							keepDraining = true;
						}
					}
				} else {
					keepDraining = true;
				}

				if (!keepDraining) return;
			}

		} catch (Exception e) {
			// Failures from creating the muxer or from codec calls are logged, and the encoder is
			// left as it was.
			Log.e(TAG, "can't decode " + e);
		}
	}

	public final boolean isReady() {
		return ready;
	}

	public final void startEncoding( ) {
		encoding = true;
		frameCount = 0;
	}

	// releaseMuxer calls stopMuxer again, which does nothing once trackIndex is back at -1.
	public final void stop() {
		new StringBuilder().append("releasing encoder ").append(encoding);

		stopMuxer();
		stopEncoder();
		releaseMuxer();
	}
}
