/*
 * Adaptive video track selection that keeps playback within the device screen. On the first update
 * it permanently blacklists tracks whose pixel area exceeds the display, leaving at least one
 * enabled, and records normalized heights. After each adaptive update it may swap in another track
 * in portrait via displayIndex. getSelectedIndex prefers the override, then that display choice,
 * then the adaptive result. A decoder size that no track declares blacklists the top tracks once.
 * The nested Factory remembers the latest selection for callers.
 */
package com.vk.media.player.exo;

import android.graphics.Point;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.Util;
import com.vk.analytics.Analytics;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.PlayerHelper;
import com.renrero.next.utils.L;

public class ResolutionTrackSelection extends AdaptiveTrackSelection {
    private static final String TAG = "com.vk.media.player.a.a";

    private final BasePlayer playerContext;
    private final SparseIntArray heightsByIndex = new SparseIntArray();
    private boolean initialized;
    private boolean formatMismatch;
    private int displayIndex = -1;
    private int overrideIndex = -1;
    private int displayArea = 0;

    private ResolutionTrackSelection(TrackGroup group, int[] tracks, BasePlayer playerContext, BandwidthMeter bandwidthMeter) {
        // Tuning passed to AdaptiveTrackSelection: 10 s buffered before switching up, 25 s before
        // switching down, 25 s retained after discarding, 75% of estimated bandwidth, 0.75
        // live-edge fraction, and re-evaluation at most every 2 s.
        super(group, tracks, bandwidthMeter, 10000, 25000, 25000, 0.75f, 0.75f, 2000, Clock.DEFAULT);
        this.playerContext = playerContext;
    }

    private void fillHeights() {
        heightsByIndex.clear();
        for (int i = 0; i < this.length(); i++) {
            final Format format = this.getFormat(i);
            heightsByIndex.put(i, PlayerHelper.normalizeHeight(format.height));
        }
    }

    private void updateDisplayIndex() {
        final Point size = Util.getPhysicalDisplaySize(playerContext.getContext());
        // Only picks in portrait (width below height); in landscape displayIndex is cleared so
        // the adaptive choice is used.
        if (size.x < size.y) {
            final int selectedIndex = super.getSelectedIndex();
            final Format selectedFormat = this.getFormat(selectedIndex);
            final long nowMs = SystemClock.elapsedRealtime();
            int displayIndex = -1;

            // Tracks are ordered by decreasing bitrate, and starting at 1 keeps i - 1 valid.
            // Example: bitrates 3000/1500/800, widths 1440/1080/720, screen width 1080, adaptive
            // pick 0. Index 1 is not narrower than the screen, index 2 is, so displayIndex becomes
            // 1. With no match it stays -1 and is cleared.
            for (int i = 1; i < this.length(); i++) {
                final Format format = this.getFormat(i);
                if (selectedFormat.bitrate > format.bitrate && format.width < size.x && !this.isBlacklisted(i, nowMs)) {
                    displayIndex = i - 1;
                    break;
                }
            }

            // Use the track preceding the first narrower one with a lower bitrate
            if (displayIndex != selectedIndex) {
                this.displayIndex = displayIndex;
                return;
            }

            this.displayIndex = -1; // Return actual track
        } else {
            this.displayIndex = -1;
        }
    }

    public final SparseIntArray getHeights() {
        return heightsByIndex;
    }

    @Override
    public int getSelectedIndex() {
        if (overrideIndex >= 0) {
            return overrideIndex;
        } else if (displayIndex >= 0) {
            return displayIndex;
        } else {
            return super.getSelectedIndex();
        }
    }

    @Override
    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        // The display-based blacklist runs once per selection, before the adaptive logic first
        // chooses.
        if (!initialized) {
            initialized = true;

            final Point size = Util.getPhysicalDisplaySize(playerContext.getContext());
            displayArea = size.x * size.y;

            // On first init
            int canEnabled = this.length();
            int disabled = 0;

            // A zero display area skips the loop. The count check keeps the last remaining track
            // enabled even if oversized: with three tracks all larger than the screen, indices 0
            // and 1 are disabled and 2 stays. The track that triggers the break is not logged.
            for (int i = 0; i < this.length() && displayArea > 0; i++) {
                final Format format = this.getFormat(i);
                final boolean shouldDisable = (format.height * format.width) > displayArea;
                if (shouldDisable) {
                    this.blacklist(i, Integer.MAX_VALUE);
                    ++disabled;
                    boolean disableCount = (canEnabled - disabled) == 1;

                    if (disableCount) {
                        break;
                    }
                }
                L.logDebug(TAG, (shouldDisable ? "disable" : "enable" ) + " format " + format.toString() + " max " + size.x + "x" + size.y);
            }

            fillHeights();
        }

        super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs);
        // Runs after the adaptive update so it compares against the freshly chosen track.
        updateDisplayIndex();
    }

    public final void setOverrideIndex(int index) {
        overrideIndex = index;
    }

    public final void onFormatChanged(Format format) {
        // formatMismatch makes this a one-time reaction. displayArea is still 0 before the first
        // update, and a single track has nothing to fall back to.
        if (format == null || formatMismatch) return;
        if (displayArea == 0 || this.length() == 1) return;

        final int formatWidth = format.width;
        final int formatHeight = format.height;
        final Format actualFormat = this.getFormat(this.getSelectedIndex());

        // It counts as a mismatch only if both width and height differ from the selected track and
        // no track in the group has exactly the reported size.
        if (actualFormat.width != formatWidth && actualFormat.height != formatHeight) {
            boolean hasFormat = false;
            TrackGroup trackGroup = this.getTrackGroup();
            if (trackGroup != null) {
                for (int i = 0; i < trackGroup.length; i++) {
                    final Format trackFormat = trackGroup.getFormat(i);
                    if (trackFormat.height == formatHeight && trackFormat.width == formatWidth) {
                        hasFormat = true;
                        break;
                    }
                }
            }

            if (!hasFormat) {
                formatMismatch = true;
                // Drops the highest-bitrate track, and the second one too when more than two
                // exist, so at least one track always remains.
                this.blacklist(0, Integer.MAX_VALUE);
                if (this.length() > 2) {
                    this.blacklist(1, Integer.MAX_VALUE);
                }

                // Logging abnormal event
                final Analytics analytics = Analytics.INSTANCE;
                if (analytics.getReady() && playerContext != null) {
                    final BasePlayer.VideoInfo videoInfo = playerContext.getMediaInfo();
                    VkTracker.INSTANCE.logEvent(PlaybackEvents.createFormatMismatchEvent(videoInfo.ownerId, videoInfo.videoId));
                }
            }
        }
    }

    public static final class Factory implements TrackSelection.Factory {
        private final BasePlayer playerContext;
        private final DefaultBandwidthMeter bandwidthMeter;
        private ResolutionTrackSelection track;

        public Factory(BasePlayer playerContext, DefaultBandwidthMeter bandwidthMeter) {
            this.playerContext = playerContext;
            this.bandwidthMeter = bandwidthMeter;
        }

        @Nullable
        public final ResolutionTrackSelection getTrack() {
            return track;
        }

        /**
         * Checks only before any selection exists; afterwards it returns true and the selection's
         * own blacklist handles oversized tracks. A null format is allowed.
         */
        public final boolean isFormatAllowed(@Nullable Format format) {
            // Check device resolution/format block
            if (track == null) {
                final Point point = Util.getPhysicalDisplaySize(playerContext.getContext());
                if (format != null && format.height * format.width > point.x * point.y) {
                    L.logDebug(TAG, "incorrect format " + format.toString() + " max " + point.y + "x" + point.x);
                    return false;
                }
            }
            return true;
        }

        @Override
        public final TrackSelection createTrackSelection(TrackGroup group, int... indexes) {
            // Each call replaces the remembered selection, so getTrack returns the most recent
            // one.
            return track = new ResolutionTrackSelection(group, indexes, playerContext, bandwidthMeter);
        }
    }
}
