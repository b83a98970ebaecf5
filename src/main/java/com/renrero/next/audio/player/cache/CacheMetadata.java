/*
 * Keeps, for one cached audio file, its content length, content type and the byte ranges already
 * written, and stores them in a binary side file named after the cache file plus ".info". save()
 * and load() use the same field order: the length, a flag followed by the type when one is
 * present, the range count, then each range's start and end. computeRanges() walks the range list
 * from position 0 and splits the content into downloaded and missing pieces in position order,
 * ending with an open piece whose end is -1. clear() removes the side file and resets all fields.
 */
package com.renrero.next.audio.player.cache;

import com.renrero.next.audio.utils.AudioUtils;
import com.renrero.next.utils.RangesList;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Metadata of a cached audio file: content length, content type and downloaded ranges.
 * Stored next to the cache file with an ".info" suffix.
 */
public final class CacheMetadata {
    private final File infoFile;
    /**
     * Inclusive start/end pairs of bytes written so far; load() fills it and CacheWriter.write
     * adds to it directly.
     */
    public final RangesList ranges = new RangesList();
    /**
     * When zero or negative, computeRanges treats the content as having no last position and uses
     * Long.MAX_VALUE.
     */
    private long contentLength;
    private String contentType;

    public CacheMetadata(File cacheFile) {
        this.infoFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".info");
    }

    /**
     * Starts at position 0 and repeats from the current position: if some range contains it, a
     * downloaded piece runs to the furthest end among those ranges; otherwise, if a range starts
     * later, a not-downloaded piece runs up to the nearest such start; otherwise a final piece
     * from there to -1, marked not downloaded, ends the list. A piece is cut at contentLength - 1
     * only when a range reaches that far. Example: contentLength 100 with one range (0, 49) gives
     * (0, 49, downloaded), then (50, -1, not downloaded).
     */
    public final List<Range2> computeRanges(RangeSpans.Span span) {
        range:
        {
            ArrayList<Range2> pieces = new ArrayList<>();
            long maxPosition;
            if (contentLength > 0) {
                maxPosition = contentLength - 1;
            } else {
                maxPosition = Long.MAX_VALUE;
            }
            boolean finished = true;

            long from = 0;

            while (true) {
                long to = maxPosition;

                long minUnsatisfiedAfter = Long.MAX_VALUE;
                long lastEnd = -1;
                for (RangesList.Range range : ranges) {
                    if (range.contains(from)) {
                        if (range.getEnd() > lastEnd) {
                            lastEnd = range.getEnd();
                        }
                    } else if (range.getStart() > from && range.getStart() < minUnsatisfiedAfter) {
                        minUnsatisfiedAfter = range.getStart();
                    }
                }
                if (lastEnd >= 0) {
                    if (to > lastEnd) {
                        pieces.add(new Range2(from, lastEnd, finished));
                        from = lastEnd + 1;
                    } else {
                        pieces.add(new Range2(from, to, finished));
                        break;
                    }
                } else if (minUnsatisfiedAfter < Long.MAX_VALUE) {
                    if (to > lastEnd) {
                        pieces.add(new Range2(from, minUnsatisfiedAfter, false));
                        from = minUnsatisfiedAfter + 1;
                    } else {
                        pieces.add(new Range2(from, to, !finished));
                        break;
                    }
                } else {
                    pieces.add(new Range2(from, -1, !finished));
                    break;
                }
            }


            return pieces;
        }

    }

    /**
     * Reads the fields in the order save() writes them, so a missing or truncated side file ends
     * in an IOException. The ranges are added to the current list, which is not emptied first.
     */
    public final void load() throws IOException {
        DataInputStream inputStream = new DataInputStream(new FileInputStream(infoFile));
        try {
            contentLength = inputStream.readLong();
            if (inputStream.readBoolean()) {
                contentType = inputStream.readUTF();
            }
            int rangesCount = inputStream.readInt();
            for (int i = 0; i < rangesCount; i++) {
                long start = inputStream.readLong();
                long stop = inputStream.readLong();
                ranges.addRange(start, stop);
            }
        } finally {
            AudioUtils.closeQuietly(inputStream);
        }
    }

    public final void setContentLength(long value) {
        contentLength = value;
    }

    public final void setContentType(String type) {
        contentType = type;
    }

    /**
     * Overwrites the whole side file; the flag written before the type lets load() tell a null
     * type apart from any string.
     */
    public final void save() throws IOException {
        DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(infoFile));
        try {
            dataOutputStream.writeLong(contentLength);
            dataOutputStream.writeBoolean(contentType != null);
            if (contentType != null) {
                dataOutputStream.writeUTF(contentType);
            }
            dataOutputStream.writeInt(ranges.size());
            for (RangesList.Range range : ranges) {
                dataOutputStream.writeLong(range.getStart());
                dataOutputStream.writeLong(range.getEnd());
            }
        } finally {
            AudioUtils.closeQuietly(dataOutputStream);
        }
    }

    /**
     * Deletes the side file without checking the result and resets the in-memory state; the cache
     * file itself is left in place.
     */
    public final void clear() {
        infoFile.delete();
        contentLength = 0;
        contentType = null;
        ranges.clear();
    }

    @Override
    public String toString() {
        // Formats the ranges as "[(start, end), (start, end)]", with a separator only between
        // entries.
        StringBuilder rangesStr = new StringBuilder()
                .append('[');
        Iterator<RangesList.Range> iterator = ranges.iterator();
        while (iterator.hasNext()) {
            RangesList.Range range = iterator.next();
            rangesStr
                    .append('(')
                    .append(range.getStart())
                    .append(", ")
                    .append(range.getEnd())
                    .append(')');
            if (iterator.hasNext()) {
                rangesStr.append(", ");
            }
        }
        rangesStr.append(']');
        return AudioUtils.toStringOf(this,
                "contentLength", contentLength,
                "contentType", contentType,
                "ranges", rangesStr
        );
    }

    /**
     * One piece of the list built by computeRanges().
     */
    public static final class Range2 {
        /**
         * Range start.
         */
        public final long from;
        /**
         * Inclusive range end.
         * Special value {@code -1} means undefined (infinity) range end value.
         */
        public final long to;
        /**
         * Is range downloaded or not
         */
        public final boolean downloaded;

        public Range2(long from, long to, boolean downloaded) {
            this.from = from;
            this.to = to;
            this.downloaded = downloaded;
        }

        @Override
        public String toString() {
            return AudioUtils.toStringOf(this,
                    "from", from,
                    "to", to,
                    "downloaded", downloaded
            );
        }
    }
}
