package com.vk.im.api;

/**
 * Told how many of a request's bytes have been sent
 */
public interface ProgressAware {
    void onProgress(int done, int total);
}
