/*
 * Holds a mutable byte span: a start and an end that may be null. CacheMetadata.computeRanges
 * takes one as its argument.
 */
package com.renrero.next.audio.player.cache;

import com.renrero.next.audio.utils.AudioUtils;

public final class RangeSpans {

    public static final class Span {

        /**
         * Span start.
         */
        public long start;

        /**
         * Span end.
         * Sometimes can be undefined ({@code null})
         */
        public Long end;

        @Override
        public String toString() {
            return AudioUtils.toStringOf(this,
                    "from", start,
                    "to", end
            );
        }
    }
}
