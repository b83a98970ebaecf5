package com.vk.im.log;

/**
 * Log levels, from the most detailed to the least. A logger prints a message when its level is at
 * least the current one.
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    WARNING,
    ERROR,
    NONE
}
