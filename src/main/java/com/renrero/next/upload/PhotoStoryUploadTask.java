package com.renrero.next.upload;

import android.content.Context;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.core.network.Network;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryUploadParams;
import com.vk.im.api.exceptions.VKApiExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Publishes a photo story: asks for an upload server, posts the file to it, and saves the upload
 * as a story, which is the task's result.
 */
public class PhotoStoryUploadTask extends UploadTask<Parcelable> {
    protected final String path;
    protected final StoryUploadParams params;
    private String uploadUrl;
    private String uploadResult;
    private StoryEntry story;

    public PhotoStoryUploadTask(Context context, String path, StoryUploadParams params) {
        this.path = path;
        this.params = params;
    }

    protected String getUploadServerMethod() {
        return "stories.getPhotoUploadServer";
    }

    @Override
    public void prepare() throws UploadException {
        ApiRequest<JSONObject> request = new ApiRequest<JSONObject>(getUploadServerMethod()) {
            @Override
            public JSONObject parseResponse(JSONObject json) throws Exception {
                return json.getJSONObject("response");
            }
        };
        request.putParam("add_to_news", params.isSendable() ? 1 : 0);
        request.putParam("group_id", params.getGroupId());
        if (params.getReceiverIds() != null) request.putParam("user_ids", params.getReceiverIds());
        if (params.isShared()) {
            request.putParam("reply_to_story", params.getExtended().getStory().getUniqueKey());
        }
        try {
            uploadUrl = request.executeBlocking().getString("upload_url");
        } catch (Exception e) {
            throw new UploadException("can't get upload server", e);
        }
    }

    @Override
    public void transform() throws UploadException {
    }

    @Override
    public void upload() throws UploadException {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = Network.getClient().newCall(new Request.Builder().url(uploadUrl).post(body).build()).execute()) {
            if (!response.isSuccessful()) throw new BadUploadServerException("upload server answered " + response.code());
            uploadResult = response.body().string();
        } catch (UploadException e) {
            throw e;
        } catch (Exception e) {
            throw new UploadException("can't upload " + path, e);
        }
    }

    @Override
    public void onSuccess() throws UploadException {
        ApiRequest<JSONObject> save = new ApiRequest<JSONObject>("stories.save") {
            @Override
            public JSONObject parseResponse(JSONObject json) throws Exception {
                return json.getJSONObject("response");
            }
        };
        save.putParam("upload_results", uploadResult);
        try {
            JSONArray items = save.executeBlocking().getJSONArray("items");
            story = new StoryEntry(items.getJSONObject(0));
        } catch (VKApiExecutionException e) {
            throw new UploadException("can't save the story", e);
        } catch (Exception e) {
            throw new UploadException("can't read the saved story", e);
        }
    }

    @Override
    public Parcelable getResult() {
        return story;
    }
}
