/*
 * Keeps a recorded voice message that is waiting for upload. The local file is renamed to a path
 * built from the owner id and upload id, an upload task is made from that file and its waveform,
 * and playback goes through a lazily built track handed to the shared player registry. Calling
 * setUploadId renames the file again and drops the cached track, so the next getTrack, setProgress
 * or play works with the new id and path.
 */
package com.renrero.next.attachments;

import android.content.Context;
import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.im.ui.media.audiomsg.AudioMsgTrack;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.media.audio.AudioMessagePlayerRegistry;
import com.renrero.next.upload.AudioMessageUploadTask;
import com.renrero.next.upload.UploadTask;

import java.io.File;

public class PendingAudioMessageAttachment extends AudioMessageAttachment implements UploadableAttachment {

    public static final Serializer.Creator<PendingAudioMessageAttachment> CREATOR = new Serializer.Creator<PendingAudioMessageAttachment>() {
        public PendingAudioMessageAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingAudioMessageAttachment(s);
        }

        public PendingAudioMessageAttachment[] newArray(int size) {
            return new PendingAudioMessageAttachment[size];
        }
    };

    /**
     * Built by getTrack on first use and reset to null by relocateFile.
     */
    private AudioMsgTrack track;

    public PendingAudioMessageAttachment(Serializer s) {
        super(s);
    }

    public PendingAudioMessageAttachment(String filePath, String linkOgg, int id, int ownerId, int uploadId, String accessKey, int duration, byte[] waveform) {
        super(null, null, duration, waveform, filePath, linkOgg, id, ownerId, uploadId, accessKey);
        // Moves the recording to the file for this owner and upload id, right after the parent has
        // stored filePath as localFilePath.
        relocateFile(ownerId, uploadId);
    }

    private AudioMsgTrack getTrack() {
        if (track == null) {
            // The track captures uploadId and localFilePath as they are at first use. Later calls
            // to setUploadId or relocateFile drop it, so it is built again on next use.
            track = new AudioMsgTrack(uploadId, 0, ownerId, localFilePath, "", getDuration());
        }
        return track;
    }
    /**
     * If the rename fails, localFilePath keeps the old path and the file stays where it was; the
     * cached track is dropped in both cases.
     */
    private void relocateFile(int ownerId, int uploadId) {
        File newFile = getLocalFile(ownerId, uploadId);
        File oldFile = new File(localFilePath);
        if (oldFile.renameTo(newFile)) {
            localFilePath = newFile.getAbsolutePath();
        }
        track = null;
    }

    /**
     * Returns false when the file is already gone or could not be deleted, and true only after a
     * successful delete.
     */
    public final boolean deleteFile() {
        return new File(localFilePath).exists() && new File(localFilePath).delete();
    }

    @Override
    public final int getUploadId() {
        return uploadId;
    }

    @Override
    public final UploadTask createUploadTask(Context context) {
        // Uploads from the current local path with the waveform, using the current account's user
        // id.
        AudioMessageUploadTask t = new AudioMessageUploadTask(context, localFilePath, getWaveform(), AuthManager.getCurrentAccount().getUid());
        t.setUploadId(uploadId);
        return t;
    }

    @Override
    public final void setUploadId(int uploadId) {
        // The field must be set before relocateFile runs, so that the new file name uses the new
        // id.
        this.uploadId = uploadId;
        relocateFile(ownerId, this.uploadId);
    }

    public final void setProgress(Float aFloat) {
        getTrack().setPlayProgress(aFloat);
    }

    @Override
    public final void play() {
        // getTrack builds the track again if setUploadId or relocateFile dropped it, so playback
        // uses the current path.
        AudioMessagePlayerRegistry.play(getTrack(), "play from pending audio");
    }

    @Override
    public final void stop() {
        AudioMessagePlayerRegistry.stop();
    }

    @Override
    public final void pause() {
        AudioMessagePlayerRegistry.pause();
    }
}
