/*
 * Publishes a photo story. getServerRequest sends the story options in params to the upload-server
 * method, the inherited upload posts the file, and save hands the upload server's whole answer to
 * stories.save, keeping the first story returned. VideoStoryUploadTask reuses all of this with a
 * different server method.
 */
package com.renrero.next.upload;

import android.content.Context;
import android.os.Parcelable;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.dto.stories.model.StoryUploadParams;

import org.json.JSONObject;

/**
 * Publishes a photo story: asks for an upload server, posts the file to it, and saves the upload
 * as a story, which is the task's result.
 */
public class PhotoStoryUploadTask extends FileUploadTask<Parcelable> {
    protected final StoryUploadParams params;

    public PhotoStoryUploadTask(Context context, String path, StoryUploadParams params) {
        super(path);
        this.params = params;
    }

    /**
     * VideoStoryUploadTask overrides this to ask for a video upload server instead.
     */
    protected String getUploadServerMethod() {
        return "stories.getPhotoUploadServer";
    }

    @Override
    protected ApiRequest<JSONObject> getServerRequest() {
        ApiRequest<JSONObject> request = new ApiRequest<>(getUploadServerMethod());
        // The boolean goes out as 1 or 0.
        request.putParam("add_to_news", params.isSendable() ? 1 : 0);
        request.putParam("group_id", params.getGroupId());
        if (params.getReceiverIds() != null) request.putParam("user_ids", params.getReceiverIds());
        if (params.isShared()) {
            // Only a shared story names the story it replies to.
            request.putParam("reply_to_story", params.getExtended().getStory().getUniqueKey());
        }
        return request;
    }

    @Override
    protected String getFileField() {
        return "file";
    }

    @Override
    protected Parcelable save(JSONObject uploaded) throws Exception {
        ApiRequest<JSONObject> request = new ApiRequest<>("stories.save");
        // The whole answer is sent as one JSON string, not split into server, photo and hash
        // fields as photo uploads do.
        request.putParam("upload_results", uploaded.toString());
        return new StoryEntry(call(request).getJSONObject("response").getJSONArray("items").getJSONObject(0));
    }
}
