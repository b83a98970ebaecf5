package com.vk.im.api.log;

/**
 * Levels of the API's log, from the most detailed
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    WARNING,
    ERROR
}
