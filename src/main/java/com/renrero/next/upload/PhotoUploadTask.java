package com.renrero.next.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.api.base.RequestCall;

import org.json.JSONObject;

/**
 * An upload of a photo: the upload server's answer (server, photo, hash) goes to the save method. Its steps
 * (requestUploadServer, upload with parseUploadResponse, savePhoto) may each be a task's own; by default they
 * run through getServerRequest, getSaveRequest and parseSaved.
 */
public abstract class PhotoUploadTask<S extends Parcelable> extends FileUploadTask<S> {

    protected PhotoUploadTask(String file) {
        super(file);
    }

    protected PhotoUploadTask(Parcel parcel) {
        super(parcel);
    }

    /** The call of a task's own step under way. */
    protected RequestCall<?> currentRequest;
    /** The upload server's address, once requestUploadServer has asked for it. */
    protected String uploadServer;

    /**
     * The method the default server request asks: photos.getUploadServer unless a task names its own.
     */
    protected String getUploadServerMethod() {
        return "photos.getUploadServer";
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        return new ApiRequest<JSONObject>(getUploadServerMethod());
    }

    /**
     * The save method with the owner's parameters; the upload's answer is added to it.
     */
    protected ApiRequest<JSONObject> getSaveRequest() {
        return new ApiRequest<JSONObject>("photos.save");
    }

    /**
     * What the save method's answer makes; nothing unless a task says (one that saves in its own savePhoto).
     */
    protected S parseSaved(JSONObject answer) throws Exception {
        return null;
    }

    /** The form field the photo goes in. */
    protected String getUploadType() {
        return "photo";
    }

    @Override
    protected String getFileField() {
        return getUploadType();
    }

    /** Asks for the upload server, into uploadServer. */
    protected void requestUploadServer() throws UploadException {
        super.prepare();
        uploadServer = server;
    }

    @Override
    public void prepare() throws UploadException {
        requestUploadServer();
        server = uploadServer;
    }

    /** Reads the upload server's answer; by default it goes to the save method as it is. */
    protected void parseUploadResponse(String response) throws UploadException {
    }

    @Override
    public void upload() throws UploadException {
        super.upload();
        parseUploadResponse(uploaded.toString());
    }

    /** Saves the uploaded photo. */
    protected void savePhoto() throws UploadException {
        super.onSuccess();
    }

    @Override
    public void onSuccess() throws UploadException {
        savePhoto();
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
