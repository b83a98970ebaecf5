/*
 * Video helpers: a table of encoder bitrates by quality profile, a mutable frame size, and a
 * reader that fills an immutable MediaInfo from a file path. getMediaInfo reads size, bitrate,
 * duration and container type with MediaMetadataRetriever, and the first video track's MIME type
 * with MediaExtractor. Missing or unparsable numbers become 0. getDurationMs and the two
 * isSupported checks work from that result.
 */
package com.vk.media;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import java.util.Locale;

public final class MediaUtils {
    private MediaUtils() {
    }

    public static final class BitrateProfile {
        /**
         * Bits per second by profile, lowest first.
         */
        private static final int[] BITRATES = {1000000, 2000000, 3500000};

        private BitrateProfile() {
        }

        /**
         * 0 low, 1 medium, 2 high; other values are clamped into that range.
         */
        public static int getBitrate(int profile) {
            // Clamped both ways: profile 5 gives index 2, 3500000, and -1 gives index 0, 1000000.
            return BITRATES[Math.max(0, Math.min(BITRATES.length - 1, profile))];
        }
    }

    public static int getBitrate(int profile) {
        return BitrateProfile.getBitrate(profile);
    }

    /**
     * A frame's width and height.
     */
    public static class MetaData {
        private int width;
        private int height;

        public MetaData() {
        }

        public MetaData(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * Copies both sides from other; setSize does the same.
         */
        public final void set(MetaData other) {
            set(other.width, other.height);
        }

        public final void setSize(MetaData other) {
            set(other);
        }

        public final void set(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int getWidth() {
            return width;
        }

        public final void setWidth(int width) {
            this.width = width;
        }

        public final void setHeight(int height) {
            this.height = height;
        }

        public final int getHeight() {
            return height;
        }

        /**
         * A zero or negative side counts as empty, e.g. 0x720.
         */
        public final boolean isEmpty() {
            return width <= 0 || height <= 0;
        }

        @Override
        public String toString() {
            // Prints as 1280x720.
            return width + "x" + height;
        }
    }

    public static class FrameMetadata extends MetaData {
        public FrameMetadata() {
        }

        public FrameMetadata(int width, int height) {
            super(width, height);
        }

        /**
         * Takes the camera's reported size as it is.
         */
        public FrameMetadata(Camera.Size size) {
            super(size.width, size.height);
        }
    }

    public static final class MediaInfo {
        private final int width;
        private final int height;
        /**
         * Bits per second as the retriever reports it, or 0 when absent.
         */
        private final int bitrate;
        private final long duration;
        /**
         * Container MIME type, read by isSupportedFormat; it and videoCodec have no getters and
         * are private, so they are read only within MediaUtils.
         */
        private final String format;
        /**
         * MIME type of the first video track, or null; read by isSupportedVideo.
         */
        private final String videoCodec;
        /**
         * Null when skipThumbnail was set or no frame could be taken.
         */
        private final Bitmap thumbnail;

        /**
         * Package-private, so outside com.vk.media only getMediaInfo produces one.
         */
        MediaInfo(int width, int height, int bitrate, long duration, String format, String videoCodec, Bitmap thumbnail) {
            this.width = width;
            this.height = height;
            this.bitrate = bitrate;
            this.duration = duration;
            this.format = format;
            this.videoCodec = videoCodec;
            this.thumbnail = thumbnail;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int getBitrate() {
            return bitrate;
        }

        /** In milliseconds. */
        public long getDuration() {
            return duration;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }
    }

    public static MediaInfo getMediaInfo(String path) {
        return getMediaInfo(path, false);
    }

    /**
     * Reads the file's metadata, and its first frame unless skipThumbnail; null when it can't be
     * read.
     */
    public static MediaInfo getMediaInfo(String path, boolean skipThumbnail) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Skipping the frame saves decoding one when only the numbers are needed.
            Bitmap thumbnail = skipThumbnail ? null : retriever.getFrameAtTime();
            // Duration is parsed as an int and widened to long; like the other numbers it becomes
            // 0 when missing or not a valid int.
            return new MediaInfo(
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)),
                    toInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                    videoCodec(path),
                    thumbnail);
        } catch (Exception e) {
            // Any failure, such as a missing file or unsupported source, yields null; callers must
            // check, as getDurationMs does.
            return null;
        } finally {
            try {
                // Released in every case; an error while releasing is swallowed so it cannot
                // replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static long getDurationMs(String path) {
        MediaInfo info = getMediaInfo(path, true);
        // 0 both for an unreadable file and for one without a duration.
        return info != null ? info.getDuration() : 0;
    }

    /** H.264 video may be uploaded as it is. */
    public static boolean isSupportedVideo(MediaInfo info) {
        // A null codec, when no video track was found, gives false.
        return MediaFormat.MIMETYPE_VIDEO_AVC.equals(info.videoCodec);
    }

    /** An MP4 container may be uploaded as it is. */
    public static boolean isSupportedFormat(MediaInfo info) {
        // Compared in lower case with Locale.US, so VIDEO/MP4 also matches; a null format gives
        // false.
        return info.format != null && info.format.toLowerCase(Locale.US).equals("video/mp4");
    }

    private static String videoCodec(String path) {
        // Opens the file again on its own, apart from the retriever.
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // The first track with a video/ type wins, e.g. video/avc ahead of a later
                // video/hevc; audio tracks are skipped.
                if (mime != null && mime.startsWith("video/")) {
                    return mime;
                }
            }
        } catch (Exception e) {
            // no readable track
        } finally {
            // Released whether a track was found or reading failed.
            extractor.release();
        }
        return null;
    }

    private static int toInt(String value) {
        try {
            // A null or non-numeric value gives 0, as does one beyond int range, such as a
            // duration over about 24.8 days in milliseconds.
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
