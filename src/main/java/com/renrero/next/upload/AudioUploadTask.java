/*
 * Fills the upload task's three hooks: getServerRequest names audio.getUploadServer with no
 * parameters, getFileField names the multipart field, and save turns the upload's answer into a
 * MusicTrack. The parcel holds only what the base task writes.
 */
package com.renrero.next.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.renrero.next.audio.MusicTrack;

import org.json.JSONObject;

/**
 * A music file uploaded to the user's audio: the upload server's answer (server, audio, hash)
 * goes to audio.save, which answers the new track.
 */
public class AudioUploadTask extends FileUploadTask<MusicTrack> {
    public static final Parcelable.Creator<AudioUploadTask> CREATOR = new Parcelable.Creator<AudioUploadTask>() {
        @Override
        public AudioUploadTask createFromParcel(Parcel parcel) {
            return new AudioUploadTask(parcel);
        }

        @Override
        public AudioUploadTask[] newArray(int size) {
            return new AudioUploadTask[size];
        }
    };

    public AudioUploadTask(String file) {
        super(file);
    }

    private AudioUploadTask(Parcel parcel) {
        super(parcel);
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        return new ApiRequest<>("audio.getUploadServer");
    }

    @Override
    protected String getFileField() {
        return "file";
    }

    @Override
    protected MusicTrack save(JSONObject uploaded) throws Exception {
        ApiRequest<JSONObject> request = new ApiRequest<>("audio.save");
        // optString gives empty text for a missing key, so a missing part is sent empty rather
        // than failing here.
        request.putParam("server", uploaded.optString("server"));
        request.putParam("audio", uploaded.optString("audio"));
        request.putParam("hash", uploaded.optString("hash"));
        // getJSONObject throws when the answer has no response object, which fails the save.
        return new MusicTrack(call(request).getJSONObject("response"));
    }
}
