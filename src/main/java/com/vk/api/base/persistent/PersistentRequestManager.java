package com.vk.api.base.persistent;

import com.vk.api.base.ApiRequest;

/**
 * Where a persistent request that failed goes: into the queue, to be sent again later.
 */
public final class PersistentRequestManager {
    private PersistentRequestManager() {
    }

    public static void persistRequest(ApiRequest<?> request) {
        PersistentRequestQueue.instance.persist(request);
    }
}
