/*
 * Describes moving one track, identified by owner id, track id and access key, from one index to
 * another, and parcels that move through a Serializer. An index of -1 means unset: forPosition
 * leaves the target unset, which isAtEnd reports, and forDrop leaves the source unset. equals and
 * hashCode rest on the owner and track ids only, so two moves of the same track compare equal
 * whatever their indices.
 */
package com.vk.music.dto;

import com.vk.core.serialize.Serializer;
import com.renrero.next.audio.MusicTrack;

import java.util.Objects;

public final class ReorderAudioAction extends Serializer.StreamParcelableAdapter {

    public static final ReorderAudioAction.Companion DEFAULT = new Companion();

    public static final Serializer.Creator<ReorderAudioAction> CREATOR = ((Serializer.Creator<ReorderAudioAction>) (new Serializer.Creator<ReorderAudioAction>() {
        @java.lang.Override()
        public ReorderAudioAction createFromSerializer(Serializer s) {
            return new ReorderAudioAction(s);
        }

        @java.lang.Override()
        public ReorderAudioAction[] newArray(int size) {
            return new ReorderAudioAction[size];
        }
    }));
    private final int ownerId;
    private final int trackId;
    private final String accessKey;
    private int fromIndex;
    private int toIndex;

    public ReorderAudioAction(int ownerId, int trackId, String accessKey, int fromIndex, int toIndex) {
        this.ownerId = ownerId;
        this.trackId = trackId;
        this.accessKey = accessKey;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    /**
     * Java evaluates arguments left to right, so the five reads follow the same owner, track, key,
     * from, to order that serializeTo writes.
     */
    public ReorderAudioAction(Serializer s) {
        this(s.readInt(), s.readInt(), s.readString(), s.readInt(), s.readInt());
    }

    public ReorderAudioAction(MusicTrack track, int fromIndex, int toIndex) {
        this(track.ownerId, track.id, track.accessKey, fromIndex, toIndex);
    }

    public static final ReorderAudioAction forPosition(MusicTrack track, int fromIndex) {
        return new ReorderAudioAction(track, fromIndex, -1);
    }

    public static final ReorderAudioAction forDrop(MusicTrack track, int position) {
        return new ReorderAudioAction(track, -1, position);
    }

    public final int getFromIndex() {
        return fromIndex;
    }

    public final void setFromIndex(int value) {
        // Values below -1 are clamped, so -4 becomes -1 and any negative input reads as unset.
        fromIndex = Math.max(-1, value);
    }

    @java.lang.Override()
    public final void serializeTo(Serializer s) {
        s.writeInt(ownerId);
        s.writeInt(trackId);
        s.writeString(accessKey);
        s.writeInt(fromIndex);
        s.writeInt(toIndex);
    }

    public final int getToIndex() {
        return toIndex;
    }

    public final void setToIndex(int value) {
        toIndex = Math.max(-1, value);
    }

    /**
     * True when the move has both a real source index and a real target, for example from 3 to 0;
     * a forPosition action returns false because its target is -1.
     */
    public final boolean isUnplaced() {
        return ((!isAtEnd()) && (fromIndex != -1));
    }

    public final boolean isAtEnd() {
        return toIndex == -1;
    }

    public final int getOwnerId() {
        return ownerId;
    }

    /**
     * The access key and both indices are ignored, so a move changed through the setters still
     * equals its earlier copy.
     */
    @java.lang.Override()
    public final boolean equals(Object obj) {
        if (!(obj instanceof ReorderAudioAction)) {
            return false;
        }
        return (trackId == ((ReorderAudioAction) obj).trackId) && (ownerId == ((ReorderAudioAction) obj).ownerId);
    }

    public final int getTrackId() {
        return trackId;
    }

    @java.lang.Override()
    public final int hashCode() {
        return Objects.hash(ownerId, trackId);
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
