package com.renrero.next.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * An upload of a photo: the upload server's answer (server, photo, hash) goes to the save method.
 */
public abstract class PhotoUploadTask<S extends Parcelable> extends FileUploadTask<S> {

    protected PhotoUploadTask(String file) {
        super(file);
    }

    protected PhotoUploadTask(Parcel parcel) {
        super(parcel);
    }

    /**
     * The save method with the owner's parameters; the upload's answer is added to it.
     */
    protected abstract ApiRequest<JSONObject> getSaveRequest();

    /**
     * What the save method's answer makes.
     */
    protected abstract S parseSaved(JSONObject answer) throws Exception;

    @Override
    protected String getFileField() {
        return "photo";
    }

    @Override
    protected final S save(JSONObject uploaded) throws Exception {
        ApiRequest<JSONObject> request = getSaveRequest();
        request.putParam("server", uploaded.optString("server"));
        request.putParam("photo", uploaded.optString("photo"));
        request.putParam("hash", uploaded.optString("hash"));
        return parseSaved(call(request));
    }
}
