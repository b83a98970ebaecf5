package com.vk.im.engine;

/**
 * Why the long poll is started
 */
public enum StartCause {
    LOGIN,
    APP_RESUME,
    PUSH,
    CHANGE_CONFIG,
    CLEAR_CACHE
}
