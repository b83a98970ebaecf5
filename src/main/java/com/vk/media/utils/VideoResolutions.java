package com.vk.media.utils;

import com.vk.media.MediaUtils;
import com.vk.media.video.ResolutionEntry;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The video sizes the camera records at, smallest first, with their bitrates.
 */
public final class VideoResolutions {

    private VideoResolutions() {
    }

    public static final class ResolutionTable {

        public static final List<ResolutionEntry> entries = Collections.unmodifiableList(Arrays.asList(
                new ResolutionEntry(320, 240, 600_000),
                new ResolutionEntry(640, 360, 1_000_000),
                new ResolutionEntry(640, 480, 1_200_000),
                new ResolutionEntry(1280, 720, 2_500_000),
                new ResolutionEntry(1920, 1080, 5_000_000)));

        private ResolutionTable() {
        }

        /**
         * The smallest size of the table at least the given height, the largest above them all;
         * portrait swaps its sides.
         */
        public static MediaUtils.FrameMetadata findSize(int height, boolean portrait) {
            ResolutionEntry found = entries.get(entries.size() - 1);
            for (ResolutionEntry entry : entries) {
                if (entry.getHeight() >= height) {
                    found = entry;
                    break;
                }
            }
            return portrait ? new MediaUtils.FrameMetadata(found.getHeight(), found.getWidth())
                    : new MediaUtils.FrameMetadata(found.getWidth(), found.getHeight());
        }
    }
}
