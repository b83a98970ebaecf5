/* Stand-in for ExoPlayer (not served by the registry at the versions the app uses): the members the app calls only. */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSpec;

public interface MediaSourceEventListener {
    final class LoadEventInfo {
        public final DataSpec dataSpec;
        public final long loadDurationMs;
        public final long bytesLoaded;

        public LoadEventInfo(DataSpec dataSpec, long loadDurationMs, long bytesLoaded) {
            this.dataSpec = dataSpec;
            this.loadDurationMs = loadDurationMs;
            this.bytesLoaded = bytesLoaded;
        }
    }

    final class MediaLoadData {
        public final int dataType;
        public final Format trackFormat;

        public MediaLoadData(int dataType, Format trackFormat) {
            this.dataType = dataType;
            this.trackFormat = trackFormat;
        }
    }
}
