/*
 * Runnable that converts an ApiRequest to its persistent form and appends it to the shared queue's
 * stored list.
 */
package com.vk.api.base.persistent;

import com.vk.api.base.ApiRequest;

final class PersistTask implements Runnable {
     final  ApiRequest apiRequest;

    PersistTask( ApiRequest apiRequest) {
        this.apiRequest = apiRequest;
    }

    @Override
    public final void run() {
        PersistentRequestQueue.addToQueue(PersistentRequestQueue.instance, apiRequest.toPersistent());
    }
}
