/*
 * Marks an audio track that still has to be uploaded. The upload id lives on the track itself, and
 * createUploadTask builds an audio upload task from the track's url with that id.
 */
package com.renrero.next.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.upload.AudioUploadTask;
import com.renrero.next.upload.UploadTask;

public class PendingAudioAttachment extends AudioAttachment implements UploadableAttachment {
    public static final Serializer.Creator<PendingAudioAttachment> CREATOR = new Serializer.Creator<PendingAudioAttachment>() {
        public PendingAudioAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingAudioAttachment(s);
        }

        public PendingAudioAttachment[] newArray(int size) {
            return new PendingAudioAttachment[size];
        }
    };

    public PendingAudioAttachment(Serializer s) {
        super(s);
    }

    public PendingAudioAttachment(MusicTrack model) {
        super(model);
    }

    @Override
    public final int getUploadId() {
        return track.uploadId;
    }

    @Override
    public final UploadTask createUploadTask(Context context) {
        // The track's url is the upload source, and the task is given the same upload id, so the
        // task and the attachment carry one id.
        AudioUploadTask t = new AudioUploadTask(track.url);
        t.setUploadId(track.uploadId);
        return t;
    }

    /**
     * Writes to the track rather than to a field here, so getUploadId returns the new value.
     */
    @Override
    public final void setUploadId(int uploadId) {
        track.uploadId = uploadId;
    }
}
