/*
 * Carries one file through the stages of an upload task. prepare asks an API method for an
 * upload_url, and transform does nothing unless a subclass changes the file. upload streams the
 * file as a multipart form to that address and keeps the JSON answer, and onSuccess hands that
 * answer to the subclass's save and keeps the result for getResult. The fields server, serverInfo
 * and uploaded pass state from each stage to the next, so the stages must run in that order. Only
 * the file string is written to the Parcel; the server answers are not.
 */
package com.renrero.next.upload;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.core.network.Network;
import com.vk.core.util.AppContextHolder;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * An upload of one file: prepare asks the API for an upload server, upload posts the file there as
 * a form field, onSuccess saves what the server answered and keeps the result.
 */
public abstract class FileUploadTask<S extends Parcelable> extends UploadTask<S> {
    /**
     * Either a plain path with no scheme or a Uri string; open, length and getFileName all parse
     * it with Uri.parse.
     */
    protected String file;
    protected String server;
    /**
     * The answer that named the upload server.
     */
    protected JSONObject serverInfo;
    protected JSONObject uploaded;
    private S result;

    protected FileUploadTask(String file) {
        this.file = file;
    }

    protected FileUploadTask(Parcel parcel) {
        super(parcel);
        this.file = parcel.readString();
    }

    /**
     * The request whose answer holds the upload_url.
     */
    protected abstract ApiRequest<JSONObject> getServerRequest();

    /**
     * The form field that the file goes in.
     */
    protected abstract String getFileField();

    /**
     * Saves the uploaded file with the upload server's answer; returns what the upload made.
     */
    protected abstract S save(JSONObject uploaded) throws Exception;

    @Override
    public void prepare() throws UploadException {
        // optJSONObject gives null when "response" is missing or is not an object, and the next
        // line maps that to no server.
        serverInfo = call(getServerRequest()).optJSONObject("response");
        server = serverInfo == null ? null : serverInfo.optString("upload_url", null);
        if (server == null) {
            throw new UploadException("can't get upload server");
        }
    }

    @Override
    public void transform() throws UploadException {
    }

    @Override
    public void upload() throws UploadException {
        // Example: a 3,000,000-byte local file reports up to 2929 of 2929 KB; a content Uri gives
        // -1, so the total becomes 0 and progress is marked indeterminate.
        final long length = length();
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[8192];
                long done = 0;
                try (InputStream in = open()) {
                    // Reading stops at the end of the stream, or early once the task is cancelled.
                    for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                        sink.write(buffer, 0, n);
                        done += n;
                        reportProgress((int) (done / 1024), (int) (length / 1024), length <= 0);
                    }
                }
            }
        };
        MultipartBody form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(getFileField(), getFileName(), body).build();
        try (Response response = Network.getClient().newCall(new Request.Builder().url(server).post(form).build()).execute()) {
            String answer = response.body().string();
            // A non-2xx status, or an "error" key in the answer, throws BadUploadServerException,
            // which means a new upload server must be asked for; the catch below does not wrap it,
            // since it only catches IOException and JSONException.
            if (!response.isSuccessful()) {
                throw new BadUploadServerException("upload server answered " + response.code());
            }
            uploaded = new JSONObject(answer);
            if (uploaded.has("error")) {
                throw new BadUploadServerException("upload server refused the file: " + answer);
            }
        } catch (IOException | JSONException e) {
            // Network failures, and an answer that is not JSON, become a plain UploadException.
            throw new UploadException("can't upload file", e);
        }
    }

    @Override
    public void onSuccess() throws UploadException {
        try {
            result = save(uploaded);
        } catch (UploadException e) {
            throw e;
        } catch (Exception e) {
            throw new UploadException("can't save file", e);
        }
        // A save that returns null counts as a failure, so once onSuccess returns normally,
        // getResult is non-null.
        if (result == null) {
            throw new UploadException("didn't get the saved file");
        }
    }

    @Override
    public S getResult() {
        return result;
    }

    /**
     * Runs an API request on this thread: its answer, or an UploadException with the API error as
     * the cause.
     */
    protected final JSONObject call(ApiRequest<JSONObject> request) throws UploadException {
        // apiCall holds the request while it blocks and is cleared in finally, whether the call
        // returns or throws.
        apiCall = request;
        try {
            JSONObject answer = request.executeBlocking();
            if (answer == null) {
                throw new UploadException("no answer from " + request.getMethodName());
            }
            return answer;
        } catch (VKApiExecutionException e) {
            throw new UploadException(request.getMethodName() + " failed", e);
        } finally {
            apiCall = null;
        }
    }

    protected String getFileName() {
        // Example: "/sdcard/a.pdf" gives "a.pdf"; a string with no path segment gives "file".
        String name = Uri.parse(file).getLastPathSegment();
        return name != null ? name : "file";
    }

    private InputStream open() throws IOException {
        Uri uri = Uri.parse(file);
        // A string with no scheme is a raw filesystem path; any string with a scheme, file or
        // content, is opened through the ContentResolver.
        if (uri.getScheme() == null) {
            return new FileInputStream(file);
        }
        return AppContextHolder.context.getContentResolver().openInputStream(uri);
    }

    private long length() {
        Uri uri = Uri.parse(file);
        // Only plain paths and file Uris get a size; any other scheme gives -1, which upload
        // treats as unknown.
        return uri.getScheme() == null || "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : -1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(file);
    }
}
