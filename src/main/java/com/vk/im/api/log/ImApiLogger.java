package com.vk.im.api.log;

/**
 * The logger that the app's API layer hands to the API client at start.
 */
public interface ImApiLogger extends ImLogger {
}
