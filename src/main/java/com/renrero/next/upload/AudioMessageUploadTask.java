/*
 * Uploads a recorded voice message: it asks for an upload server of type audio_message, sends the
 * file under the field "file", and in save stores the uploaded file with docs.save. The answer
 * becomes an attachment that also carries the local path and upload id, with the waveform kept
 * from recording unless the server sends its own.
 */
package com.renrero.next.upload;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.renrero.next.attachments.AudioMessageAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A recorded voice message uploaded as its owner's document of the audio_message type.
 */
public class AudioMessageUploadTask extends FileUploadTask<AudioMessageAttachment> {
    public static final Parcelable.Creator<AudioMessageUploadTask> CREATOR = new Parcelable.Creator<AudioMessageUploadTask>() {
        @Override
        public AudioMessageUploadTask createFromParcel(Parcel parcel) {
            return new AudioMessageUploadTask(parcel);
        }

        @Override
        public AudioMessageUploadTask[] newArray(int size) {
            return new AudioMessageUploadTask[size];
        }
    };

    private final byte[] waveform;
    private final int uid;

    public AudioMessageUploadTask(Context context, String file, byte[] waveform, int uid) {
        super(file);
        this.waveform = waveform;
        this.uid = uid;
    }

    private AudioMessageUploadTask(Parcel parcel) {
        super(parcel);
        // Fields are read back in the order writeToParcel writes them, after the base fields;
        // changing one order without the other breaks restored tasks.
        this.waveform = parcel.createByteArray();
        this.uid = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeByteArray(waveform);
        parcel.writeInt(uid);
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        ApiRequest<JSONObject> request = new ApiRequest<>("docs.getUploadServer");
        request.putParam("type", "audio_message");
        return request;
    }

    @Override
    protected String getFileField() {
        return "file";
    }

    /**
     * The saved message keeps the recording's path, so it plays from the device until it is gone.
     */
    @Override
    protected AudioMessageAttachment save(JSONObject uploaded) throws Exception {
        ApiRequest<JSONObject> request = new ApiRequest<>("docs.save");
        request.putParam("file", uploaded.getString("file"));
        // getJSONObject throws when response or audio_message is missing, which fails the save. id
        // and owner_id are required in the same way, while the opt reads give empty text or 0.
        JSONObject msg = call(request).getJSONObject("response").getJSONObject("audio_message");
        JSONArray wave = msg.optJSONArray("waveform");
        byte[] waveform = this.waveform;
        if (wave != null) {
            waveform = new byte[wave.length()];
            // Each server value is cast to a byte, so values above 127 wrap: 200 becomes -56.
            for (int i = 0; i < wave.length(); i++) waveform[i] = (byte) wave.getInt(i);
        }
        return new AudioMessageAttachment(msg.optString("link_mp3"), msg.optString("link_mp3"), msg.optInt("duration"), waveform, file,
                msg.optString("link_ogg"), msg.getInt("id"), msg.getInt("owner_id"), uploadId, msg.optString("access_key"));
    }
}
