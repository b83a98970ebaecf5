package com.vk.im.engine.internal;

/**
 * Told how far an upload or a conversion has got
 */
public interface UploadListener {
    void onProgress(int done, int total);
}
