package com.renrero.next.api.photos;

import com.vk.api.base.ApiRequest;

/**
 * Tells the server which sticker the story editor put on a story, so that it counts as recently
 * used; nothing waits for the answer.
 */
public final class PhotoSaveRequest extends ApiRequest<Integer> {
    public PhotoSaveRequest(int stickerId) {
        super("stories.addSticker");
        putParam("sticker_id", stickerId);
    }

    public void execute() {
        subscribeQuietly();
    }
}
