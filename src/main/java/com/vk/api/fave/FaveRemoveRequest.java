package com.vk.api.fave;

import com.vk.api.base.ApiRequest;

/**
 * Removes a community's bookmark (fave.removeGroup), by its positive id.
 */
public final class FaveRemoveRequest extends ApiRequest<Object> {
    public FaveRemoveRequest(int groupId) {
        super("fave.removeGroup");
        putParam("group_id", groupId);
    }
}
