package com.vk.im.engine;

/**
 * Told by an environment when its long poll goes idle or resumes, and when its cache must go
 */
public interface EnvironmentListener {
    void onLongPollResume();

    void onLongPollIdle();

    void onClearCache();
}
