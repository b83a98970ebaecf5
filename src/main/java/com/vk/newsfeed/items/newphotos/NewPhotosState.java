/*
 * Holds a time range (timeFrom, timeTo) that can be written to a Serializer stream and rebuilt
 * from it. serializeTo writes an int type marker and then the two longs. CREATOR reads them back
 * in the same order and discards the marker, so the two must stay in step or the longs come from
 * the wrong offsets.
 */
package com.vk.newsfeed.items.newphotos;

import com.vk.core.serialize.Serializer;

public final class NewPhotosState extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<NewPhotosState> CREATOR = new Serializer.Creator<NewPhotosState>() {
        @Override
        public final NewPhotosState createFromSerializer(Serializer serializer) {
            // the stored type is read and skipped
            serializer.readInt();
            return new NewPhotosState(serializer.readLong(), serializer.readLong());
        }

        @Override
        public final NewPhotosState[] newArray(int size) {
            return new NewPhotosState[size];
        }
    };
    public static final Companion Companion = new Companion((byte) 0);
    /**
     * Every constructor ends in the private one, which sets this to 1, so the written marker is
     * always 1.
     */
    private final int type;
    private long timeFrom;
    private long timeTo;

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte b) {
            this();
        }
    }

    /**
     * An empty range: both times are 0.
     */
    public NewPhotosState() {
        this(0, 0);
    }

    public NewPhotosState(long timeFrom, long timeTo) {
        this(1, timeFrom, timeTo);
    }

    private NewPhotosState(int i, long timeFrom, long timeTo) {
        this.type = 1;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
    }

    @Override
    public final void serializeTo(Serializer serializer) {
        serializer.writeInt(this.type);
        serializer.writeLong(this.timeFrom);
        serializer.writeLong(this.timeTo);
    }
}
