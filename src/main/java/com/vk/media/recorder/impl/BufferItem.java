/*
 * Holds one audio or video frame for the recorder: a byte array allocated at a fixed size, codec
 * flags, a creation timestamp, a separate sample time, a duration and an optional payload.
 * isKeyFrame first checks the codec key-frame flag and otherwise reads the first byte as an H.264
 * NAL header.
 */
package com.vk.media.recorder.impl;

import android.media.MediaCodec;

public final class BufferItem {

	public enum FrameType {
		VIDEO,
		AUDIO
	}

	private byte[] buffer;
	private byte[] payload;
	private long duration;
	private int flags;
	private long timestamp;
	private long sampleTime;
	private FrameType type;

	/**
	 * A duration of -1 means it has not been set yet.
	 */
	private BufferItem (long timestamp, FrameType frameType, int bufferSize) {
		this.timestamp = timestamp;
		this.type = frameType;
		duration = -1;
		buffer = new byte[bufferSize];
	}

	static BufferItem createAudio(long timestamp, int size) {
		return new BufferItem(timestamp, FrameType.AUDIO, size);
	}

	static BufferItem createVideo(long timestamp, int size) {
		return new BufferItem(timestamp, FrameType.VIDEO, size);
	}

	final int getFlags() {
		return flags;
	}

	final void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Despite its name, this sets only sampleTime; the timestamp given at construction stays
	 * unchanged.
	 */
	final void setTimestamp(long sampleTime) {
		this.sampleTime = sampleTime;
	}

	final void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public final FrameType getType() {
		return type;
	}

	public final void setDuration(long duration) {
		this.duration = duration;
	}

	public final long getSampleTime() {
		return sampleTime;
	}

	public final long getTimestamp() {
		return timestamp;
	}

	public final long getDuration() {
		return duration;
	}

	public final byte[] getBuffer() {
		return buffer;
	}

	final byte[] getPayload() {
		return payload;
	}

	public final boolean isKeyFrame() {
		if (FrameType.VIDEO != type) {
			// Only valid for video items; audio items throw here.
			throw new IllegalArgumentException("not applicable to audio frame");
		}
		if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
			return true;
		}
		// Needs a non-empty buffer. For example, byte 0x65 gives ref_idc (0x65 >> 5) & 3 = 3 and
		// type 0x65 & 0x1F = 5, so it counts as a key frame.
		int nal_ref_idc = (buffer[0] >> 5) & 0x03;
		int nal_unit_type = buffer[0] & 0x1F;
		return nal_ref_idc != 0 && nal_unit_type == 5;
	}

}
