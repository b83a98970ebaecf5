package com.vk.im.api;

/**
 * Gives the API client data that the app keeps (set by the app's API layer at start).
 */
public interface ImApiDataSource {
}
