package com.vk.im.api;

/**
 * Handles what the API client can't settle itself (set by the app's API layer at start).
 */
public interface ImApiHandler {
}
