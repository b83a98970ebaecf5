/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

/**
 * Picks, of the tracks given (by falling bitrate), the first one not blacklisted whose bitrate fits the share
 * of the measured bandwidth; with no fitting track, the last one not blacklisted.
 */
public class AdaptiveTrackSelection implements TrackSelection {
    private final TrackGroup group;
    private final int[] tracks;
    private final long[] blacklistUntilMs;
    private final BandwidthMeter bandwidthMeter;
    private final float bandwidthFraction;
    private final Clock clock;
    private int selectedIndex;

    /**
     * The duration, buffered-fraction and reevaluation arguments are ignored in this stub, so the
     * buffered time never holds back a quality change, as it does in ExoPlayer's selection.
     */
    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter, long minDurationForQualityIncreaseMs,
                                  long maxDurationForQualityDecreaseMs, long minDurationToRetainAfterDiscardMs, float bandwidthFraction,
                                  float bufferedFractionToLiveEdgeForQualityIncrease, long minTimeBetweenBufferReevaluationMs, Clock clock) {
        this.group = group;
        this.tracks = tracks;
        this.blacklistUntilMs = new long[tracks.length];
        this.bandwidthMeter = bandwidthMeter;
        this.bandwidthFraction = bandwidthFraction;
        this.clock = clock;
    }

    public final TrackGroup getTrackGroup() {
        return group;
    }

    public final int length() {
        return tracks.length;
    }

    public final Format getFormat(int index) {
        return group.getFormat(tracks[index]);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Here the track is always blacklisted and true is returned; ExoPlayer's returns false and
     * blacklists nothing when every other track is already blacklisted.
     */
    public final boolean blacklist(int index, long blacklistDurationMs) {
        long now = clock.elapsedRealtime();
        blacklistUntilMs[index] = Math.max(blacklistUntilMs[index], now + blacklistDurationMs < now ? Long.MAX_VALUE : now + blacklistDurationMs);
        return true;
    }

    protected final boolean isBlacklisted(int index, long nowMs) {
        return blacklistUntilMs[index] > nowMs;
    }

    public void updateSelectedTrack(long playbackPositionUs, long bufferedDurationUs, long availableDurationUs) {
        long now = clock.elapsedRealtime();
        long allowed = (long) (bandwidthMeter.getBitrateEstimate() * bandwidthFraction);
        int last = selectedIndex;
        for (int i = 0; i < tracks.length; i++) {
            if (!isBlacklisted(i, now)) {
                last = i;
                if (getFormat(i).bitrate <= allowed) {
                    break;
                }
            }
        }
        selectedIndex = last;
    }

    public static final class Factory implements TrackSelection.Factory {
        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter, 10000, 25000, 25000, 0.75f, 0.75f, 2000, Clock.DEFAULT);
        }
    }
}
