package com.vk.im.api;

/**
 * Syncs the app's state after the API client's calls (set by the app's API layer at start).
 */
public interface ImApiSyncer {
}
