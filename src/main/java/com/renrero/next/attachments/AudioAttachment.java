package com.renrero.next.attachments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.data.PostInteract;

import java.util.ArrayList;

/**
 * A track attached to a post, comment or message. In the feed the audios of one post share a
 * playlist, so that playing one goes on with the next; playlistIndex is this track's place in it.
 */
public class AudioAttachment extends DefaultAttachment {
    public static final Serializer.Creator<AudioAttachment> CREATOR = new Serializer.Creator<AudioAttachment>() {
        public AudioAttachment createFromSerializer(@NonNull Serializer s) {
            return new AudioAttachment(s);
        }

        public AudioAttachment[] newArray(int size) {
            return new AudioAttachment[size];
        }
    };
    public final MusicTrack track;
    @Nullable
    public ArrayList<MusicTrack> playlist;
    public int playlistIndex;
    @Nullable
    public String sourceScreen;
    @Nullable
    public PostInteract postInteract;

    public AudioAttachment(MusicTrack track) {
        this.track = track;
    }

    /**
     * Only the track is parcelled; the playlist is the feed's and is given again when the post is
     * shown.
     */
    public AudioAttachment(Serializer s) {
        this((MusicTrack) s.readStreamParcelable(MusicTrack.class.getClassLoader()));
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeStreamParcelable(track);
    }

    public final void setInteractData(@Nullable String sourceScreen, @Nullable PostInteract postInteract) {
        this.sourceScreen = sourceScreen;
        this.postInteract = postInteract;
    }

    @Override
    public String getTitle() {
        return AppContextHolder.context.getString(R.string.audio);
    }

    @Override
    public String toString() {
        return "audio" + track.ownerId + "_" + track.id;
    }
}
