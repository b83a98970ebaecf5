/*
 * Holds what a story upload needs: upload parameters plus either video encoder parameters or a
 * ready file, depending on which constructor is used. All three values go through Serializer as
 * Java-serialized objects, and getFileUri turns whichever source is present into a file uri.
 */
package com.renrero.next.attachments;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.vk.core.serialize.Serializer;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.stories.util.StoriesVideoEncoder;

import java.io.File;

public class PendingStoryAttachment extends DefaultAttachment  {
    public static final Serializer.Creator<PendingStoryAttachment> CREATOR = new Serializer.Creator<PendingStoryAttachment>() {
        @Override
        public PendingStoryAttachment createFromSerializer(@NonNull Serializer s) {
            return new PendingStoryAttachment(s);
        }

        @Override
        public PendingStoryAttachment[] newArray(int size) {
            return new PendingStoryAttachment[size];
        }
    };
    @Nullable
    private final StoriesVideoEncoder.Parameters encoderParams;
    @Nullable
    private final File file;
    private final StoryUploadParams uploadParams;

    public PendingStoryAttachment(Serializer s) {
        encoderParams = (StoriesVideoEncoder.Parameters) s.readSerializable();
        // All three go through Java serialization. The reads must keep the order used by
        // writeTo.
        file = (File) s.readSerializable();
        uploadParams = (StoryUploadParams) s.readSerializable();
    }

    /**
     * Leaves file null, so getFileUri falls back to the encoder's output file.
     */
    public PendingStoryAttachment(@Nullable StoriesVideoEncoder.Parameters encoderParams, StoryUploadParams uploadParams) {
        this.encoderParams = encoderParams;
        file = null;
        this.uploadParams = uploadParams;
    }

    /**
     * Leaves encoderParams null, so getFileUri uses this file directly.
     */
    public PendingStoryAttachment(@Nullable File file, StoryUploadParams uploadParams) {
        encoderParams = null;
        this.file = file;
        this.uploadParams = uploadParams;
    }

    @Override
    public final void writeTo(@NonNull Serializer s) {
        s.writeSerializable(encoderParams);
        s.writeSerializable(file);
        s.writeSerializable(uploadParams);
    }

    @Nullable
    public final StoriesVideoEncoder.Parameters getEncoderParams() {
        return encoderParams;
    }

    @Nullable
    public final File getFile() {
        return file;
    }

    public final StoryUploadParams getUploadParams() {
        return uploadParams;
    }


    @Nullable
    public final String getFileUri() {
        if (file != null) {
            return Uri.fromFile(file).toString();
        }

        if (encoderParams == null) {
            return null;
        }
        return Uri.fromFile(encoderParams.getOutputFile()).toString();
    }
}
