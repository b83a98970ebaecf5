/*
 * Uploads a video. transform re-encodes the file into the cache directory with the chosen
 * settings, keeping the original when the converter throws its own MediaConverterException. The
 * server request is a VideoSave, whose answer both creates the video entry and names the upload
 * address. The file is posted in the video_file field, and save builds the result from that
 * earlier answer rather than from the upload's. Settings and target are parcelled by ordinal.
 */
package com.renrero.next.upload;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.video.VideoSave;
import com.renrero.next.media.MediaConverterException;
import com.renrero.next.media.video.VideoEncoderSettings;
import com.renrero.next.media.video.VideoMediaConverter;
import com.renrero.next.utils.L;

import org.json.JSONObject;

/**
 * A video uploaded to its owner's videos, for a wall post or for a message: video.save makes the
 * video and names its upload server; the file is re-encoded at the settings' bitrate first, and
 * sent as it is when it can't be.
 */
public class VideoUploadTask extends FileUploadTask<VideoFile> {
    public static final Parcelable.Creator<VideoUploadTask> CREATOR = new Parcelable.Creator<VideoUploadTask>() {
        @Override
        public VideoUploadTask createFromParcel(Parcel parcel) {
            return new VideoUploadTask(parcel);
        }

        @Override
        public VideoUploadTask[] newArray(int size) {
            return new VideoUploadTask[size];
        }
    };

    private final String title;
    private final String description;
    private final VideoEncoderSettings settings;
    private final VideoSave.Target target;
    private final int ownerId;
    private final boolean notify;

    public VideoUploadTask(String file, String title, String description, VideoEncoderSettings settings, VideoSave.Target target, int ownerId, boolean notify) {
        super(file);
        this.title = title;
        this.description = description;
        this.settings = settings;
        this.target = target;
        this.ownerId = ownerId;
        this.notify = notify;
    }

    private VideoUploadTask(Parcel parcel) {
        super(parcel);
        title = parcel.readString();
        description = parcel.readString();
        // The ordinals index each enum's values(), so reordering either enum changes what a
        // parcelled task reads back.
        settings = VideoEncoderSettings.values()[parcel.readInt()];
        target = VideoSave.Target.values()[parcel.readInt()];
        ownerId = parcel.readInt();
        notify = parcel.readInt() == 1;
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        // VideoSave is itself the server request, and prepare keeps its answer in serverInfo.
        return new VideoSave(title, description, target, ownerId);
    }

    @Override
    public void transform() throws UploadException {
        try {
            // On success, file points at the converted copy, so upload and getFileName use it
            // instead of the original.
            file = new VideoMediaConverter(getContext(), settings).convert(Uri.parse(file), AppContextHolder.context.getCacheDir(), null).toString();
        } catch (MediaConverterException e) {
            // A MediaConverterException is only logged; file keeps its original value, and the raw
            // video is uploaded.
            L.w("video " + file + " is sent as it is: " + e);
        } catch (Exception e) {
            // Any other failure stops the upload at this stage.
            throw new UploadException("can't read video", e);
        }
    }

    @Override
    protected String getFileField() {
        return "video_file";
    }

    @Override
    protected VideoFile save(JSONObject uploaded) {
        // The uploaded answer is not read, because the video's data came with the server request;
        // the upload's answer only has to pass the error checks in upload.
        return VideoSave.parse(serverInfo);
    }

    @Override
    protected boolean isNotificationEnabled() {
        return notify;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(settings.ordinal());
        parcel.writeInt(target.ordinal());
        parcel.writeInt(ownerId);
        parcel.writeInt(notify ? 1 : 0);
    }
}
